/*
 * Tests the review element field. On the edit page, prepare groups elements under categories with
 * a rowspan cell and preselects the current user's result. On the read page it lists every
 * checker's result and detail for each element. On the edit page, categories tied to roles the
 * user lacks are hidden, unless the category has no role. after replaces only the current user's
 * results, and malformed JSON throws without changing them.
 */
package com.dream.rewElementSign;

import com.dream.SignTest;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

class RewElementSignTest extends SignTest {
	static final String REW_ELEMENT_SIGN = "com.dream.rewElementSign.RewElementSign";

	@Test
	void prepareGroupsElementsWithUserResultsAndEveryCheckerWhenRead() throws Exception {
		String html = prepare(REW_ELEMENT_SIGN, "objectType", "REW", "pageId", "PAGE_REW", "objectId", "REW1", "loginUserId", "admin");
		// rowspan="2" for 安全 matches its two elements 护栏 and 标识. CR2 is admin's saved result for
		// 护栏.
		assertInOrder(html, "rowspan=\"2\">安全", "护栏", "value=\"CR2\" selected", "护栏缺失", "标识", "rowspan=\"1\">质量", "材料");
		html = prepare(REW_ELEMENT_SIGN, "objectType", "REW", "pageId", "PAGE_REW_READ", "objectId", "REW1", "loginUserId", "admin");
		// The read page shows every checker in turn under each element, and it includes 工期, which
		// the edit page hides from admin in the next test.
		assertInOrder(html, "护栏", "检查人：管理员", "不合格", "护栏缺失", "检查人：李四", "合格", "良好", "标识", "材料", "进度", "工期");
	}

	@Test
	void prepareHidesCategoriesOfRolesTheUserLacksUnlessCategoryHasNoRole() throws Exception {
		String html = prepare(REW_ELEMENT_SIGN, "objectType", "REW", "pageId", "PAGE_REW", "objectId", "REW1", "loginUserId", "admin");
		// The role filter applies to the edit page PAGE_REW. The read page above still shows 工期.
		assertFalse(html.contains("工期"), html);
		// user2 sees only the 质量 category, so 护栏 under 安全 and 工期 must both be missing.
		html = prepare(REW_ELEMENT_SIGN, "objectType", "REW", "pageId", "PAGE_REW", "objectId", "REW1", "loginUserId", "user2");
		assertInOrder(html, "质量", "材料");
		assertFalse(html.contains("护栏") || html.contains("工期"), html);
	}

	@Test
	void afterReplacesOnlyCurrentUserResults() throws Exception {
		after(REW_ELEMENT_SIGN, form("objectType", "REW", "objectId", "REW2", "loginUserId", "admin",
				"elementInfo", "[{\"elementId\":\"E2\",\"resultId\":\"CR1\",\"detail\":\"新意见\"}]"));
		// || is HQL string concatenation, so each row reads "elementId detail". Admin's earlier
		// results are replaced by the one posted row.
		assertEquals(List.of("E2 新意见"), rows("select elementId || ' ' || detail from RewElementResultRltDO where objectId = 'REW2' and creatorId = 'admin'"));
		// user2's row RR4 must survive admin's save unchanged.
		assertEquals(List.of("RR4"), rows("select id from RewElementResultRltDO where objectId = 'REW2' and creatorId = 'user2'"));
		// The malformed save throws inside the transaction. The check after it shows admin still
		// has exactly the one row from the first save.
		assertThrows(RuntimeException.class, () -> after(REW_ELEMENT_SIGN, form("objectType", "REW", "objectId", "REW2", "loginUserId", "admin", "elementInfo", "[{")));
		assertEquals(1, rows("from RewElementResultRltDO where objectId = 'REW2' and creatorId = 'admin'").size());
	}
}
