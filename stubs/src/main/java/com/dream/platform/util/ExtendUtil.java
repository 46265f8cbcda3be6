/* 平台替身：代替平台的扩展工具，只有 web 上下文路径 */
package com.dream.platform.util;

public class ExtendUtil {
	public static String ContextPath = "";
}
