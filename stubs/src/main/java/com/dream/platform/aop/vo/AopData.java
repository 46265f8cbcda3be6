/* 平台替身：代替平台保存表单时交给扩展字段的表单值 */
package com.dream.platform.aop.vo;

import java.util.Map;

public class AopData {
	private final Map<String, Object> values;

	public AopData(Map<String, Object> values) {
		this.values = values;
	}

	public Map<String, Object> getValues() {
		return values;
	}
}
