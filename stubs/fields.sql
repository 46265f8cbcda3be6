-- 平台替身：平台的扩展字段配置，每个插件一个 SIGN 字段和它在页面上的布局，外加一个用户
MERGE INTO FieldDO (id, isValid, objectType, htmlType, extendClass, colName) KEY(id) VALUES
('F_FILE', 'Y', 'CHG', 'SIGN', 'com.dream.fileSign.FileSign', 'fileSign'),
('F_RELATED', 'Y', 'CHG', 'SIGN', 'com.dream.relatedSign.RelatedSign', 'relatedSign'),
('F_MILESTONE', 'Y', 'CHG', 'SIGN', 'com.dream.milestoneSign.MilestoneSign', 'milestoneSign'),
('F_PJT_MILESTONE', 'Y', 'PMI', 'SIGN', 'com.dream.milestoneSign.PjtMilestoneSign', 'pjtMilestoneSign'),
('F_PLAN', 'Y', 'PMI', 'SIGN', 'com.dream.planSign.PlanSign', 'planSign'),
('F_ROLE_MEMBER', 'Y', 'PMI', 'SIGN', 'com.dream.roleMemberSign.RoleMemberSign', 'roleMemberSign'),
('F_PROCEDURE', 'Y', 'TSC', 'SIGN', 'com.dream.procedureSign.ProcedureSign', 'procedureSign'),
('F_REW_ELEMENT', 'Y', 'REW', 'SIGN', 'com.dream.rewElementSign.RewElementSign', 'rewElementSign');

MERGE INTO PagefieldDO (id, isValid, pageId, fieldId, isReaded, isRequired) KEY(id) VALUES
('PF_FILE', 'Y', 'PAGE_CHG', 'F_FILE', 'N', 'N'),
('PF_RELATED', 'Y', 'PAGE_CHG', 'F_RELATED', 'N', 'N'),
('PF_MILESTONE', 'Y', 'PAGE_CHG', 'F_MILESTONE', 'N', 'Y'),
('PF_PJT_MILESTONE', 'Y', 'PAGE_PMI', 'F_PJT_MILESTONE', 'N', 'Y'),
('PF_PLAN', 'Y', 'PAGE_PMI', 'F_PLAN', 'N', 'N'),
('PF_ROLE_MEMBER', 'Y', 'PAGE_PMI', 'F_ROLE_MEMBER', 'N', 'Y'),
('PF_PROCEDURE', 'Y', 'PAGE_TSC', 'F_PROCEDURE', 'N', 'Y'),
('PF_REW_ELEMENT', 'Y', 'PAGE_REW', 'F_REW_ELEMENT', 'N', 'Y');

MERGE INTO UserDO (id, isValid, name) KEY(id) VALUES ('admin', 'Y', '管理员');
