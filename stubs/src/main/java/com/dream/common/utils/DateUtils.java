/* 平台替身：代替平台的日期工具 */
package com.dream.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class DateUtils {

	public static String getDateStr(Date date) {
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static String getTimeStr(Date date) {
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static Date getDate(String str) throws ParseException {
		return StringUtils.isEmpty(str) ? null : new SimpleDateFormat("yyyy-MM-dd").parse(str);
	}

	/** 从 b 到 a 的整天数 */
	public static long getDiffDays(Date a, Date b) {
		if (a == null || b == null) {
			return 0;
		}
		ZoneId zone = ZoneId.systemDefault();
		return ChronoUnit.DAYS.between(b.toInstant().atZone(zone).toLocalDate(), a.toInstant().atZone(zone).toLocalDate());
	}
}
