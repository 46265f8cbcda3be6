/* 平台替身：代替平台的 JSON 数组，交给 org.json 处理 */
package com.dream.common.utils.json;

public class JSONArray extends org.json.JSONArray {

	public JSONArray() {
		super();
	}

	public JSONArray(String source) {
		super(source);
	}

	public JSONArray addItem(Object value) {
		put(value);
		return this;
	}

	@Override
	public JSONObject getJSONObject(int index) {
		// Returns a copy rebuilt from the stored object's text, so edits to it don't reach the
		// array, unlike org.json, which returns the stored object.
		return new JSONObject(super.getJSONObject(index).toString());
	}
}
