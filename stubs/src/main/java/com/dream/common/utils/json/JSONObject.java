/* 平台替身：代替平台的 JSON 对象，交给 org.json 处理 */
package com.dream.common.utils.json;

public class JSONObject extends org.json.JSONObject {

	public JSONObject() {
		super();
	}

	public JSONObject(String source) {
		super(source);
	}

	/** 不存在的键（插件写入的 null 会被 org.json 丢弃）返回空串 */
	@Override
	public String getString(String key) {
		// Unlike org.json, which throws on a missing or non-string value.
		return optString(key, "");
	}
}
