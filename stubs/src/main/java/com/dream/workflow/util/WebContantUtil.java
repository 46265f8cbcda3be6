/* 平台替身：代替平台的请求参数名 */
package com.dream.workflow.util;

public class WebContantUtil {
	public static final String OBJECT_TYPE = "objectType";
	public static final String PAGE_ID = "pageId";
	public static final String OBJECT_ID = "objectId";
	public static final String LOGIN_USER_ID = "loginUserId";
}
