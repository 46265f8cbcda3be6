/* 平台替身：代替平台的请求参数工具 */
package com.dream.common.utils;

import java.util.Map;

public class ParameterUtil {

	/** 参数值：多个值以逗号连接，没有时为空串 */
	public static String getParameterValue(String key, Map<String, Object> map) {
		Object value = map.get(key);
		if (value == null) {
			return "";
		}
		if (value instanceof String[]) {
			return String.join(",", (String[]) value);
		}
		return value.toString();
	}
}
