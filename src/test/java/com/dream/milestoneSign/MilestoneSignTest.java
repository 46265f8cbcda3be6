/*
 * Covers three milestone fields. MilestoneSign.prepare renders plan nodes grouped by phase, with a
 * rowspan cell for each run of nodes that share a phase. Its after keeps one ChgMilestoneDO per
 * change and overwrites it on the next save. MilestoneUpdate.before turns a change's milestones
 * into a new revision plan: it moves the old plan to revision history and repoints tasks to the
 * new nodes, and on malformed data it throws and leaves the plans untouched. PjtMilestoneSign
 * shows saved project milestones, or template nodes when there are none, and its after replaces
 * them in posted order.
 */
package com.dream.milestoneSign;

import com.dream.SignTest;
import com.dream.chg.domain.ChgMilestoneDO;
import com.dream.common.config.Constant;
import com.dream.common.utils.DateUtils;
import com.dream.pjt.domain.MstDO;
import com.dream.pjt.domain.MstNodeDO;
import com.dream.task.domain.TskDO;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MilestoneSignTest extends SignTest {
	static final String MILESTONE_SIGN = "com.dream.milestoneSign.MilestoneSign";
	static final String MILESTONE_UPDATE = "com.dream.milestoneSign.MilestoneUpdate";
	static final String PJT_MILESTONE_SIGN = "com.dream.milestoneSign.PjtMilestoneSign";

	@Test
	void prepareShowsLatestPlanByPhaseWithRowspanPerPhaseRun() throws Exception {
		String html = prepare(MILESTONE_SIGN, "objectType", "CHG", "pageId", "PAGE_CHG", "objectId", "CHG10", "loginUserId", "admin");
		// The runs expected are 启动 with one node, 设计 with two (需求评审, 设计评审), and a last one-node
		// run before 上线.
		assertInOrder(html, "rowspan=\"1\">启动", "立项", "rowspan=\"2\">设计", "需求评审", "设计评审", "rowspan=\"1\">", "上线");
		// Counts occurrences by splitting: "x rowspan= y rowspan= z rowspan= w" gives 4 pieces, so
		// 3. This works only because "rowspan=" never ends the HTML, since split drops trailing
		// empty pieces.
		assertEquals(3, html.split("rowspan=").length - 1);
		assertFalse(html.contains("历史节点"));
	}

	@Test
	void prepareShowsPlanWhoseNodesShareOneDateAndProjectWithoutPlan() throws Exception {
		//只有一个日期时宽度为 0/0
		String html = prepare(MILESTONE_SIGN, "objectType", "CHG", "pageId", "PAGE_CHG", "objectId", "CHG13", "loginUserId", "admin");
		// Only 唯一节点 is checked here.
		assertTrue(html.contains("唯一节点"), html);
		// Nothing is asserted on this result. The test passes as long as prepare does not throw
		// and renders exactly one field, which the base prepare checks.
		prepare(MILESTONE_SIGN, "objectType", "CHG", "pageId", "PAGE_CHG", "objectId", "CHG99", "projectId", "PJT9", "loginUserId", "admin");
	}

	@Test
	void afterSavesMileInfoAndUpdatesItOnTheNextSave() throws Exception {
		// The same objectId is saved twice. The assertions below require the second save to update
		// the one row rather than add another.
		after(MILESTONE_SIGN, form("objectType", "CHG", "objectId", "CHG11", "loginUserId", "admin", "isShowPhase", "Y", "mileInfo", "[{\"id\":\"N2\",\"newDate\":\"2026-03-05\"}]"));
		after(MILESTONE_SIGN, form("objectType", "CHG", "objectId", "CHG11", "loginUserId", "admin", "isShowPhase", "Y", "mileInfo", "[{\"id\":\"N2\",\"newDate\":\"2026-03-09\"}]"));
		List<?> saved = rows("from ChgMilestoneDO where objectId = 'CHG11'");
		assertEquals(1, saved.size());
		ChgMilestoneDO chgMilestone = (ChgMilestoneDO) saved.get(0);
		assertEquals("[{\"id\":\"N2\",\"newDate\":\"2026-03-09\"}]", chgMilestone.getMileInfo());
		// The form carries no projectId, so PJT1 must come from data the hook looks up itself.
		assertEquals("PJT1", chgMilestone.getProjectId());
	}

	@Test
	void updateBeforeTurnsChangeMilestonesIntoNewPlanVersion() throws Exception {
		before(MILESTONE_UPDATE, form("objectType", "CHG", "objectId", "CHG12", "loginUserId", "admin"));
		// The previous plan MST2 must now carry the revision-history version type.
		assertEquals(Constant.VERSION_TYPE_REVISION_HIS, ((MstDO) dao().getObject(MstDO.class, "MST2")).getVersionType());
		// getObjectByHql returns at most one row (setMaxResults(1)), so this reads the single plan
		// for PJT2 that has the revision type.
		MstDO mst = (MstDO) dao().getObjectByHql("from MstDO where projectId = 'PJT2' and versionType = ?", Constant.VERSION_TYPE_REVISION);
		assertEquals("V2", mst.getVersion());
		List<?> nodes = rows("from MstNodeDO where mileId = ? order by orderNum", mst.getId());
		assertEquals(2, nodes.size());
		MstNodeDO first = (MstNodeDO) nodes.get(0);
		// Joining name, plan date, real date and remark into one string makes a failure show all
		// four at once. getDateStr turns a null date into an empty string, so a missing date shows
		// as a gap.
		assertEquals("立项 2026-04-01 2026-03-30 按期", first.getName() + " " + DateUtils.getDateStr(first.getPlanEndDate()) + " " + DateUtils.getDateStr(first.getRealEndDate()) + " " + first.getRemark());
		assertEquals("新节点", ((MstNodeDO) nodes.get(1)).getName());
		// Task T1 must now point at the id of the new first node, not at a node of the old plan.
		assertEquals(first.getId(), ((TskDO) dao().getObject(TskDO.class, "T1")).getMilestoneId());
	}

	@Test
	void updateBeforeWithMalformedMilestonesFailsAndChangesNothing() throws Exception {
		// The hook runs inside inTransaction, so the thrown exception rolls back any writes that
		// came before it.
		assertThrows(RuntimeException.class, () -> before(MILESTONE_UPDATE, form("objectType", "CHG", "objectId", "CHG14", "loginUserId", "admin")));
		// A list of exactly one value 3 means the old plan kept its type and no new plan was saved
		// for PJT4.
		assertEquals(List.of(3), rows("select versionType from MstDO where projectId = 'PJT4'"));
	}

	@Test
	void pjtPrepareShowsSavedMilestonesElseTypeTemplateNodes() throws Exception {
		String html = prepare(PJT_MILESTONE_SIGN, "objectType", "PMI", "pageId", "PAGE_PMI", "objectId", "PMI1", "loginUserId", "admin");
		// PMI1 has saved milestones, so their dates and remark are shown under their phases.
		assertInOrder(html, "立项阶段", "项目立项", "2026-05-01", "实施阶段", "设计评审", "2026-06-01", "评审通过");
		// PMI2 has no saved milestones, so the template nodes are expected instead.
		html = prepare(PJT_MILESTONE_SIGN, "objectType", "PMI", "pageId", "PAGE_PMI", "objectId", "PMI2", "loginUserId", "admin");
		assertInOrder(html, "立项阶段", "模板立项", "模板验收");
	}

	@Test
	void pjtPrepareShowsSavedMilestonesWithoutTemplatePhases() throws Exception {
		// This changes the shared database, so the finally block below must restore it. Later
		// tests, including the one above that also reads PMI1, expect the template phases to be
		// valid.
		dao().executeByHql("update PjtPhaseDO set isValid = 'N' where isTemplate = 'Y'");
		try {
			// Without phases, the expected order is the reverse of the phased view above: 设计评审
			// comes before 项目立项.
			assertInOrder(prepare(PJT_MILESTONE_SIGN, "objectType", "PMI", "pageId", "PAGE_PMI", "objectId", "PMI1", "loginUserId", "admin"), "设计评审", "项目立项");
		} finally {
			dao().executeByHql("update PjtPhaseDO set isValid = 'Y' where isTemplate = 'Y'");
		}
	}

	@Test
	void pjtAfterReplacesMilestonesInPostedOrder() throws Exception {
		// The second item carries only a name, with no id, phase or date, and it must still be
		// saved. The first item's id is expected to be stored as mileId and its planDate as
		// planEndDate.
		after(PJT_MILESTONE_SIGN, form("objectType", "PMI", "objectId", "PMI3", "loginUserId", "admin", "isShowPhase", "Y",
				"mileInfo", "[{\"id\":\"TN1\",\"name\":\"甲\",\"phaseId\":\"TPH1\",\"planDate\":\"2026-07-01\",\"remark\":\"备注\"},{\"name\":\"乙\"}]"));
		// Sorting by orderNum must give the posting order 甲 then 乙.
		assertEquals(List.of("甲", "乙"), rows("select name from PmiMilestoneDO where objectId = 'PMI3' order by orderNum"));
		assertEquals(List.of("备注"), rows("select remark from PmiMilestoneDO where objectId = 'PMI3' and mileId = 'TN1' and planEndDate is not null"));
	}

	@Test
	void pjtAfterWithoutOrWithMalformedMileInfoChangesNothing() throws Exception {
		// A save without mileInfo is a no-op. A save with "[{" throws inside the transaction.
		// Either way, PMI1 must keep its 2 rows.
		after(PJT_MILESTONE_SIGN, form("objectType", "PMI", "objectId", "PMI1", "loginUserId", "admin", "isShowPhase", "Y"));
		assertThrows(RuntimeException.class, () -> after(PJT_MILESTONE_SIGN, form("objectType", "PMI", "objectId", "PMI1", "loginUserId", "admin", "mileInfo", "[{")));
		assertEquals(2, rows("from PmiMilestoneDO where objectId = 'PMI1'").size());
	}
}
