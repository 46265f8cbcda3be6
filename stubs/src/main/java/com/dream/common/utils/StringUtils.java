/* 平台替身：代替平台的字符串工具 */
package com.dream.common.utils;

import com.dream.common.dao.HqlDao;
import com.dream.entity.domain.EntityDO;
import com.dream.platform.api.ComApi;
import com.dream.workflow.domain.WorkflowDO;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

public class StringUtils {

	/** 每个参数都不为 null，字符串和集合不为空 */
	public static boolean isNotEmpty(Object... objects) {
		for (Object object : objects) {
			if (object == null || (object instanceof String && ((String) object).isEmpty())
					|| (object instanceof Collection && ((Collection<?>) object).isEmpty())) {
				return false;
			}
		}
		return true;
	}

	public static boolean isEmpty(Object object) {
		return !isNotEmpty(object);
	}

	public static boolean isEquals(Object a, Object b) {
		return Objects.equals(a, b);
	}

	public static boolean isNotEquals(Object a, Object b) {
		return !isEquals(a, b);
	}

	/** a,b → 'a','b' */
	public static String formatIds(String ids) {
		return Arrays.stream(ids.split(",")).map(id -> "'" + id.replace("'", "''") + "'").collect(Collectors.joining(","));
	}

	/** id 是否在逗号分隔的 list 中 */
	public static boolean isContain(String list, String id) {
		return isNotEmpty(list) && Arrays.asList(list.split(",")).contains(id);
	}

	/** 四舍五入保留 n 位小数 */
	public static String getNumberFromObject(Object number, int n) {
		DecimalFormat format = new DecimalFormat(n > 0 ? "0." + "0".repeat(n) : "0", DecimalFormatSymbols.getInstance(Locale.ROOT));
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(number);
	}

	public static String enCodeHtml(String str) {
		if (str == null) {
			return "";
		}
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	public static String getEmptyConditionForSQL(String column) {
		return "(" + column + " is null or " + column + " = '')";
	}

	public static String getStringFromList(List<?> list, String separator) {
		return list == null ? "" : list.stream().map(String::valueOf).collect(Collectors.joining(separator));
	}

	public static boolean isEntity(String type) {
		return isNotEmpty(type) && ComApi.getHqlDao().getObject(EntityDO.class, type) != null;
	}

	public static boolean isWorkflow(String type) {
		return isNotEmpty(type) && ComApi.getHqlDao().getObject(WorkflowDO.class, type) != null;
	}

	/** 对象类型对应的实体名：CHG → ChgDO */
	public static String getEntityName(String objectType) {
		return getEntityClass(objectType).getSimpleName();
	}

	public static Class<?> getEntityClass(String objectType) {
		String name = objectType.substring(0, 1).toUpperCase() + objectType.substring(1).toLowerCase() + "DO";
		for (Class<?> entity : HqlDao.ENTITIES) {
			if (entity.getSimpleName().equals(name)) {
				return entity;
			}
		}
		throw new IllegalArgumentException("没有对象类型 " + objectType + " 的实体");
	}
}
