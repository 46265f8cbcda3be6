/* 平台替身：代替平台的模板工具，用 FreeMarker 渲染扩展字段类旁边的模板 */
package com.dream.platform.aop.util;

import freemarker.template.Configuration;

import java.io.StringWriter;
import java.util.Map;

public class FreeMarkUtil {

	public static String getHtmlFromClass(Map data, String className, String ftlName) throws Exception {
		Configuration cfg = new Configuration(Configuration.VERSION_2_3_34);
		cfg.setClassForTemplateLoading(Class.forName(className), "");
		cfg.setDefaultEncoding("UTF-8");
		StringWriter writer = new StringWriter();
		cfg.getTemplate(ftlName).process(data, writer);
		return writer.toString();
	}
}
