/* 平台替身：代替平台的国际化工具，没有消息资源，返回键本身 */
package com.dream.common.utils;

public class I18nUtils {

	public static String getMessage(String key) {
		return key;
	}
}
