/* 平台替身：代替平台的登录信息（不重建登录），当前用户由启动器设置 */
package com.dream.common.utils;

public class ShiroUtils {
	private static String userId;

	public static String getUserId() {
		return userId;
	}

	public static void setUserId(String userId) {
		ShiroUtils.userId = userId;
	}
}
