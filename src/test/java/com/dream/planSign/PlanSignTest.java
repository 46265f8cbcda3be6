/*
 * Tests the plan template field. prepare renders one input per template, with the template id as
 * its value; the id stored for PMI4 is marked checked, and 停用计划 and 项目计划 are left out. after joins
 * the posted template ids with commas into PmiDO.planIds.
 */
package com.dream.planSign;

import com.dream.SignTest;
import com.dream.pmi.domain.PmiDO;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class PlanSignTest extends SignTest {
	static final String PLAN_SIGN = "com.dream.planSign.PlanSign";

	@Test
	void prepareListsActiveTemplatesWithChosenMarked() throws Exception {
		String html = prepare(PLAN_SIGN, "objectType", "PMI", "pageId", "PAGE_PMI", "objectId", "PMI4", "loginUserId", "admin");
		assertInOrder(html, "value=\"PL1\">", "研发计划", "value=\"PL2\" checked>", "测试计划");
		assertFalse(html.contains("停用计划") || html.contains("项目计划"), html);
	}

	@Test
	void afterSavesChosenTemplateIds() throws Exception {
		Map<String, Object> values = form("objectType", "PMI", "objectId", "PMI5", "loginUserId", "admin");
		// A String[] stands for a multi-valued request parameter. The expected "PL1,PL2" keeps the
		// array's order.
		values.put("planTempIds", new String[] { "PL1", "PL2" });
		after(PLAN_SIGN, values);
		assertEquals("PL1,PL2", ((PmiDO) dao().getObject(PmiDO.class, "PMI5")).getPlanIds());
	}
}
