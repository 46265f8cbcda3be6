/*
 * Tests the attachment field. prepare must render the CHG1 attachments newest first, each with its
 * icon, name, creator and time. after must add the files posted in addFileInfo, delete the ids in
 * deleteFileId, and write one record of each kind for the upload. It must also copy a derived
 * object's attachments except deleted ones, and do nothing when no files are posted. Each test
 * writes to its own objectId, because all tests share one seeded database.
 */
package com.dream.fileSign;

import com.dream.SignTest;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FileSignTest extends SignTest {
	static final String FILE_SIGN = "com.dream.fileSign.FileSign";

	@Test
	void prepareListsAttachmentsNewestFirst() throws Exception {
		String html = prepare(FILE_SIGN, "objectType", "CHG", "pageId", "PAGE_CHG", "objectId", "CHG1", "loginUserId", "admin");
		assertInOrder(html, "pdf.svg", "测试报告", "李四", "2026-02-01 10:30:00", "word.svg", "需求说明", "管理员", "2026-01-01 09:00:00");
	}

	@Test
	void afterAddsPostedFilesDeletesPostedIdsAndRecords() throws Exception {
		// Items are split on @;@ and parts on @,@. The first part of each item becomes the
		// attachment name, and the last parts are joined with ", " into the record content, in
		// posting order.
		after(FILE_SIGN, form("objectType", "CHG", "objectId", "CHG2", "loginUserId", "admin", "deleteFileId", "A3",
				"addFileInfo", "设计@,@txt@,@text/plain@,@12@,@设计.txt@;@图纸@,@png@,@image/png@,@30@,@图纸.png"));
		assertEquals(List.of("图纸", "设计"), rows("select name from AttachmentDO where objectId = 'CHG2' and creatorId = 'admin' order by name"));
		assertEquals(List.of("设计.txt, 图纸.png"), rows("select content from OperateRecordDO where objectId = 'CHG2' and code = 'ULATT'"));
		assertEquals(List.of("UPLOAD"), rows("select code from SystemOperateRecordDO where content = '设计.txt, 图纸.png'"));
	}

	@Test
	void afterCopiesDerivedAttachmentsLessDeletedOnes() throws Exception {
		after(FILE_SIGN, form("objectType", "CHG", "objectId", "CHG3", "loginUserId", "admin", "isDeriveMapping", "Y", "deriveObjectId", "CHG1", "deleteFileId", "A1"));
		assertEquals(List.of("测试报告"), rows("select name from AttachmentDO where objectId = 'CHG3'"));
		assertEquals(2, rows("from AttachmentDO where objectId = 'CHG1'").size());
	}

	@Test
	void afterWithoutFilesChangesNothing() throws Exception {
		// An empty addFileInfo must write no operate record at all.
		after(FILE_SIGN, form("objectType", "CHG", "objectId", "CHG4", "loginUserId", "admin", "addFileInfo", ""));
		assertEquals(0, rows("from OperateRecordDO where objectId = 'CHG4'").size());
	}
}
