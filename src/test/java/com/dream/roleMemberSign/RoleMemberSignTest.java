/*
 * Tests the role member field. prepare lists each role with member names: for PMI6 from its saved
 * rows, for PMI7 from the users holding each role. after replaces the object's role members with
 * the posted roleMemberInfo JSON. A save without that key changes nothing, and a malformed one
 * throws and rolls back.
 */
package com.dream.roleMemberSign;

import com.dream.SignTest;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class RoleMemberSignTest extends SignTest {
	static final String ROLE_MEMBER_SIGN = "com.dream.roleMemberSign.RoleMemberSign";

	@Test
	void prepareListsRolesWithSavedMembersElseRoleUsers() throws Exception {
		String html = prepare(ROLE_MEMBER_SIGN, "objectType", "PMI", "pageId", "PAGE_PMI", "objectId", "PMI6", "loginUserId", "admin");
		// PMI6 has saved members: none for 项目经理, which gives the empty "<td><br>" cell, and two
		// for 开发人员, whose names are joined with a comma.
		assertInOrder(html, "项目经理", "<td><br>", "开发人员", "<td>管理员,李四<br>");
		html = prepare(ROLE_MEMBER_SIGN, "objectType", "PMI", "pageId", "PAGE_PMI", "objectId", "PMI7", "loginUserId", "admin");
		// For PMI7, each role's cell must list the users holding that role.
		assertInOrder(html, "项目经理", "<td>管理员<br>", "开发人员", "<td>李四<br>");
	}

	@Test
	void afterReplacesRoleMembers() throws Exception {
		after(ROLE_MEMBER_SIGN, form("objectType", "PMI", "objectId", "PMI8", "loginUserId", "admin", "roleMemberInfo", "[{\"roleId\":\"TR2\",\"userIds\":\"admin\"}]"));
		// One row per posted role is expected, with userIds stored as the posted string.
		assertEquals(List.of("TR2 admin"), rows("select roleId || ' ' || userIds from PmiRoleMemberDO where objectId = 'PMI8'"));
	}

	@Test
	void afterWithoutOrWithMalformedRoleMemberInfoChangesNothing() throws Exception {
		after(ROLE_MEMBER_SIGN, form("objectType", "PMI", "objectId", "PMI6", "loginUserId", "admin"));
		assertThrows(RuntimeException.class, () -> after(ROLE_MEMBER_SIGN, form("objectType", "PMI", "objectId", "PMI6", "loginUserId", "admin", "roleMemberInfo", "[{")));
		// The id RM6 is still the only one, so neither call deleted the row or replaced it with a
		// new one.
		assertEquals(List.of("RM6"), rows("select id from PmiRoleMemberDO where objectId = 'PMI6'"));
	}
}
