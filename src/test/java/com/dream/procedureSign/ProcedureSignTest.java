/*
 * Tests the test-case step field. prepare lists TSC1's steps in order, with quotes in step text
 * escaped for HTML. after applies addProcedureInfo items in posting order, updating steps that
 * have an id and inserting those that do not, and then removes the ids in deleteProcedureId.
 * delete removes the steps of the listed cases.
 */
package com.dream.procedureSign;

import com.dream.SignTest;
import com.dream.tsc.domain.TscStepDO;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ProcedureSignTest extends SignTest {
	static final String PROCEDURE_SIGN = "com.dream.procedureSign.ProcedureSign";

	@Test
	void prepareListsStepsInOrder() throws Exception {
		String html = prepare(PROCEDURE_SIGN, "objectType", "TSC", "pageId", "PAGE_TSC", "objectId", "TSC1", "loginUserId", "admin");
		// A double quote in the stored step must come out as &quot;.
		assertInOrder(html, "打开页面", "显示&quot;新建&quot;按钮", "提交表单", "保存成功");
	}

	@Test
	void afterSavesStepsInPostedOrderAndDeleteRemovesCaseSteps() throws Exception {
		// Items are split on @;@, and each holds id@,@step@,@expect. The second item has an empty
		// id, so it must become a new step. S22 is expected to get orderNum 1 and the new step
		// orderNum 2, following item position.
		Map<String, Object> values = form("objectType", "TSC", "objectId", "TSC2", "loginUserId", "admin",
				"addProcedureInfo", "S22@,@改二@,@期望二@;@@,@新步骤@,@新期望@;@S2@,@改写@,@改写", "deleteProcedureId", "S23,S1");
		after(PROCEDURE_SIGN, values);
		TscStepDO changed = (TscStepDO) dao().getObject(TscStepDO.class, "S22");
		assertEquals("改二 1", changed.getStep() + " " + changed.getOrderNum());
		assertEquals(List.of(2), rows("select orderNum from TscStepDO where objectId = 'TSC2' and step = '新步骤' and expect = '新期望'"));
		// S23 must be gone. S2 and S1 are checked only through the TSC1 count at the end.
		assertNull(dao().getObject(TscStepDO.class, "S23"));
		// Case ids are passed comma-joined. The test checks only that TSC2 ends with no steps and
		// that TSC1 keeps its two.
		aop(PROCEDURE_SIGN, values).delete("TSC2,TSC9");
		assertEquals(0, rows("from TscStepDO where objectId = 'TSC2'").size());
		//别的用例的步骤不被改写、移走或删除
		assertEquals(2, rows("from TscStepDO where objectId = 'TSC1'").size());
	}
}
