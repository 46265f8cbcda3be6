/*
 * Base for the plugin tests. It seeds the shared database once, then builds an extension-field
 * class by name through reflection and calls one of its hooks on a plain map that stands in for
 * the request. The logged-in user is taken from the form map before each hook instance is made.
 * The before and after hooks run inside dao().inTransaction, so a RuntimeException rolls back what
 * the hook wrote; prepare runs outside any transaction. Tests then read the results back with rows
 * or check rendered HTML with assertInOrder.
 */
package com.dream;

import com.dream.common.dao.HqlDao;
import com.dream.common.utils.ParameterUtil;
import com.dream.common.utils.ShiroUtils;
import com.dream.platform.aop.AopRunner;
import com.dream.platform.aop.impl.Aop;
import com.dream.platform.aop.vo.AopData;
import com.dream.platform.api.ComApi;
import com.dream.workflow.util.WebContantUtil;

import org.junit.jupiter.api.BeforeAll;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 测试基类：内存 H2 库载入 seed.sql，像平台一样按类名创建扩展字段并调用其钩子
 */
public abstract class SignTest {
	private static boolean seeded;

	/**
	 * Synchronized so that two test classes starting together cannot both see seeded as false and
	 * run the script twice.
	 */
	@BeforeAll
	static synchronized void seed() throws Exception {
		if (!seeded) {
			AopRunner.runScript("src/test/resources/seed.sql");
			seeded = true;
		}
	}

	protected static HqlDao dao() {
		return ComApi.getHqlDao();
	}

	/**
	 * Arguments alternate key, value: form("a", "1", "b", "2") gives {a=1, b=2}. A repeated key
	 * keeps its last value, and an odd count throws ArrayIndexOutOfBoundsException on the last
	 * key.
	 */
	protected static Map<String, Object> form(String... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	protected static Aop aop(String className, Map<String, Object> values) throws Exception {
		// Sets the current user first, because hook code such as the AttachmentDO constructor
		// reads ShiroUtils.getUserId() as the creator. If the key is absent, ParameterUtil gives
		// an empty string.
		ShiroUtils.setUserId(ParameterUtil.getParameterValue(WebContantUtil.LOGIN_USER_ID, values));
		// The named class needs a no-arg constructor. A new instance is made on every call, so no
		// hook state carries over between calls.
		return (Aop) Class.forName(className).getDeclaredConstructor().newInstance();
	}

	/** 打开表单，返回字段渲染的 HTML */
	protected static String prepare(String className, String... keyValues) throws Exception {
		// The keys are snapshotted before prepare so that the rendered field can be found as the
		// single new key. With 4 form keys, prepare must leave 5, and removing the 4 known ones
		// leaves exactly 1. A value written under an existing key is not seen here.
		Map<String, Object> map = form(keyValues);
		Set<String> keys = new HashSet<String>(map.keySet());
		aop(className, map).prepare(map);
		map.keySet().removeAll(keys);
		assertEquals(1, map.size(), "字段没有渲染");
		return (String) map.values().iterator().next();
	}

	/** 保存表单，钩子在平台的事务里执行 */
	protected static void after(String className, Map<String, Object> values) throws Exception {
		// The hook instance is created outside the transaction. AopData wraps the same map the
		// caller passed, so the caller can reuse it afterwards (ProcedureSignTest does).
		Aop aop = aop(className, values);
		dao().inTransaction(() -> aop.after(new AopData(values)));
	}

	protected static void before(String className, Map<String, Object> values) throws Exception {
		Aop aop = aop(className, values);
		dao().inTransaction(() -> aop.before(new AopData(values)));
	}

	protected static List<?> rows(String hql, Object... params) {
		return dao().getAllByHql(hql, params);
	}

	/** 各项依次出现在 HTML 中 */
	protected static void assertInOrder(String html, String... items) {
		// Each search starts after the previous match, so items must appear in the given order and
		// cannot overlap. For html "ab" with items "a", "b": "a" is found at 0, from becomes 1,
		// and "b" is found at 1. A repeated item needs two separate occurrences.
		int from = 0;
		for (String item : items) {
			int at = html.indexOf(item, from);
			assertTrue(at >= 0, item + " 没有按顺序出现在：\n" + html);
			from = at + item.length();
		}
	}
}
