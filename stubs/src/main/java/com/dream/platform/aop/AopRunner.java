/* 平台替身：代替平台打开、保存表单时调用扩展字段的那一部分，是本项目的启动入口 */
package com.dream.platform.aop;

import com.dream.common.dao.HqlDao;
import com.dream.common.utils.ParameterUtil;
import com.dream.common.utils.ShiroUtils;
import com.dream.platform.aop.impl.Aop;
import com.dream.platform.aop.vo.AopData;
import com.dream.platform.api.ComApi;
import com.dream.workflow.util.WebContantUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 用法：AopRunner prepare|before|after|delete 扩展类名 key=value……
 */
public class AopRunner {

	public static void main(String[] args) throws Exception {
		if (args.length < 2 || !Arrays.asList("prepare", "before", "after", "delete").contains(args[0])) {
			System.err.println("用法：AopRunner prepare|before|after|delete 扩展类名 key=value……");
			System.exit(2);
		}
		Map<String, Object> values = new HashMap<String, Object>();
		for (int i = 2; i < args.length; i++) {
			int sign = args[i].indexOf('=');
			String key = args[i].substring(0, sign);
			String value = args[i].substring(sign + 1);
			Object old = values.get(key);
			if (old == null) {
				values.put(key, value);
			} else {
				//同名参数以数组传给插件
				String[] oldValues = old instanceof String[] ? (String[]) old : new String[] { (String) old };
				String[] newValues = Arrays.copyOf(oldValues, oldValues.length + 1);
				newValues[oldValues.length] = value;
				values.put(key, newValues);
			}
		}
		String script = System.getProperty("dream.db.script");
		if (script != null) {
			runScript(script);
		}
		ShiroUtils.setUserId(ParameterUtil.getParameterValue(WebContantUtil.LOGIN_USER_ID, values));
		Aop aop = (Aop) Class.forName(args[1]).getDeclaredConstructor().newInstance();
		switch (args[0]) {
		case "prepare":
			Set<String> keys = new HashSet<String>(values.keySet());
			aop.prepare(values);
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				if (!keys.contains(entry.getKey())) {
					System.out.println(entry.getValue());
				}
			}
			break;
		case "before":
			ComApi.getHqlDao().inTransaction(() -> aop.before(new AopData(values)));
			break;
		case "after":
			ComApi.getHqlDao().inTransaction(() -> aop.after(new AopData(values)));
			break;
		default:
			aop.delete(ParameterUtil.getParameterValue("ids", values));
		}
	}

	/** 先建好表结构，再执行初始化脚本 */
	public static void runScript(String script) throws Exception {
		ComApi.getHqlDao();
		try (Connection conn = DriverManager.getConnection(HqlDao.DB_URL);
				PreparedStatement stmt = conn.prepareStatement("RUNSCRIPT FROM ?")) {
			stmt.setString(1, script);
			stmt.execute();
		}
	}
}
