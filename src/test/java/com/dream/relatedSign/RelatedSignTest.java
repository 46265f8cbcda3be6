/*
 * Tests the relation field. prepare lists CHG20's relations, each with the object name, a type
 * label and the creator. after adds relations from addRelateInfo, cancels those in deleteRelateId
 * that belong to this object, and writes an operate record and a system record for each action.
 * The source name stored on new relations is not in the form, so the hook must look it up.
 */
package com.dream.relatedSign;

import com.dream.SignTest;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RelatedSignTest extends SignTest {
	static final String RELATED_SIGN = "com.dream.relatedSign.RelatedSign";

	@Test
	void prepareListsRelationsFromEitherSide() throws Exception {
		String html = prepare(RELATED_SIGN, "objectType", "CHG", "pageId", "PAGE_CHG", "objectId", "CHG20", "loginUserId", "admin");
		assertInOrder(html, "项目X", "<td>项目</td>", "李四", "需求A", "<td>需求</td>", "管理员");
	}

	@Test
	void afterAddsAndDeletesRelationsWithRecords() throws Exception {
		// Items are split on @;@ and parts on @,@: target id, target name and type. Both new names
		// are joined with ", " into one record.
		after(RELATED_SIGN, form("objectType", "CHG", "objectId", "CHG21", "loginUserId", "admin",
				"addRelateInfo", "D1@,@对象一@,@ENT_REQ@;@D2@,@对象二@,@WF_PRJ", "deleteRelateId", "R3,R1"));
		assertEquals(List.of("对象一", "对象二"), rows("select destName from WorkflowEntityRltDO where srcId = 'CHG21' and srcName = '变更二十一' and creatorId = 'admin' order by destId"));
		assertEquals(List.of("旧对象", "对象一, 对象二"), rows("select content from OperateRecordDO where objectId = 'CHG21' order by code"));
		// R1 is in deleteRelateId but must survive, so deletion is limited to this object's
		// relations.
		assertEquals(1, rows("from WorkflowEntityRltDO where id = 'R1'").size(), "别的对象的关联不能取消");
		assertEquals(List.of("CANCELRELATE", "RELATE"), rows("select code from SystemOperateRecordDO where objectId = 'CHG21' order by code"));
	}
}
