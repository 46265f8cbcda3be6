/* 平台替身：代替平台的版本号工具 */
package com.dream.entity.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionUtil {
	private static final Pattern TRAILING_NUMBER = Pattern.compile("(\\d+)$");

	/** 下一个版本号：末尾数字加一（V1 → V2），没有版本时为 V1 */
	public static String getVersionValue(String type, String version, boolean major) {
		Matcher matcher = TRAILING_NUMBER.matcher(version == null ? "" : version);
		if (!matcher.find()) {
			return "V1";
		}
		return version.substring(0, matcher.start()) + (Long.parseLong(matcher.group(1)) + 1);
	}
}
