-- 测试数据：先载入平台的字段配置，再为每个插件准备两条以上的数据
RUNSCRIPT FROM 'stubs/fields.sql';
MERGE INTO PagefieldDO (id, pageId, fieldId, isReaded, isRequired) KEY(id) VALUES ('PF_REW_READ', 'PAGE_REW_READ', 'F_REW_ELEMENT', 'Y', 'N');
MERGE INTO UserDO (id, name) KEY(id) VALUES ('user2', '李四');

-- 文件签署
MERGE INTO AttachmentDO (id, objectId, objectType, name, extendName, creatorId, createdTime, modifyTime) KEY(id) VALUES
('A1', 'CHG1', 'CHG', '需求说明', 'docx', 'admin', '2026-01-01 09:00:00', '2026-01-01 09:00:00'),
('A2', 'CHG1', 'CHG', '测试报告', 'pdf', 'user2', '2026-02-01 10:30:00', '2026-02-01 10:30:00'),
('A3', 'CHG2', 'CHG', '旧文件', 'txt', 'admin', '2026-01-05 08:00:00', '2026-01-05 08:00:00');

-- 变更里程碑：项目 PJT1 的当前计划 MST1，阶段 PH1、PH2；PJT4 只有一个日期，CHG14 的里程碑信息残缺
MERGE INTO ChgDO (id, name, projectId) KEY(id) VALUES ('CHG10', '变更十', 'PJT1'), ('CHG11', '变更十一', 'PJT1'), ('CHG13', '变更十三', 'PJT4'), ('CHG21', '变更二十一', 'PJT1');
MERGE INTO MstDO (id, isValid, projectId, version, versionType, modifyTime) KEY(id) VALUES
('MST0', 'Y', 'PJT1', 'V0', 6, '2026-02-01 00:00:00'), ('MST1', 'Y', 'PJT1', 'V1', 4, '2026-01-01 00:00:00'),
('MST2', 'Y', 'PJT2', 'V1', 4, '2026-01-01 00:00:00'), ('MST4', 'Y', 'PJT4', 'V1', 3, '2026-01-01 00:00:00');
MERGE INTO PjtPhaseDO (id, isValid, name, objectId, objectType, isTemplate, orderNum) KEY(id) VALUES
('PH1', 'Y', '启动', 'PJT1', 'PJT', 'N', 1), ('PH2', 'Y', '设计', 'PJT1', 'PJT', 'N', 2),
('TPH1', 'Y', '立项阶段', 'TYPE1', 'TYPE', 'Y', 1), ('TPH2', 'Y', '实施阶段', 'TYPE1', 'TYPE', 'Y', 2);
MERGE INTO MstNodeDO (id, isValid, isTemplete, projectId, mileId, name, phaseId, planEndDate, realEndDate, remark, orderNum) KEY(id) VALUES
('N1', 'Y', 'N', 'PJT1', 'MST1', '需求评审', 'PH2', '2026-03-11', NULL, NULL, 1),
('N2', 'Y', 'N', 'PJT1', 'MST1', '立项', 'PH1', '2026-03-01', NULL, NULL, 2),
('N3', 'Y', 'N', 'PJT1', 'MST1', '上线', NULL, '2026-03-31', NULL, NULL, 3),
('N4', 'Y', 'N', 'PJT1', 'MST1', '设计评审', 'PH2', '2026-03-21', NULL, NULL, 4),
('N0', 'Y', 'N', 'PJT1', 'MST0', '历史节点', 'PH1', '2026-01-01', NULL, NULL, 5),
('M21', 'Y', 'N', 'PJT2', 'MST2', '立项', NULL, '2026-03-01', '2026-03-30', '按期', 1),
('M22', 'Y', 'N', 'PJT2', 'MST2', '设计', NULL, '2026-04-01', NULL, NULL, 2),
('N41', 'Y', 'N', 'PJT4', 'MST4', '唯一节点', NULL, '2026-05-01', NULL, NULL, 1),
('TN1', 'Y', 'Y', 'TYPE1', NULL, '模板立项', 'TPH1', NULL, NULL, NULL, 1),
('TN2', 'Y', 'Y', 'TYPE1', NULL, '模板验收', NULL, NULL, NULL, NULL, 2);
MERGE INTO ChgMilestoneDO (id, objectId, projectId, isShowPhase, mileInfo) KEY(id) VALUES
('CM12', 'CHG12', 'PJT2', 'N', '[{"id":"M21","name":"立项","newDate":"2026-04-01","status":""},{"id":"M22","name":"设计","newDate":"2026-05-01","status":"D"},{"id":"","name":"新节点","newDate":"2026-06-01"}]'),
('CM14', 'CHG14', 'PJT4', 'N', '[{');
MERGE INTO TskDO (id, projectId, milestoneId) KEY(id) VALUES ('T1', 'PJT2', 'M21'), ('T2', 'PJT2', 'M22');

-- 立项：里程碑、计划模板、角色成员
MERGE INTO PmiDO (id, name, typeId, planIds) KEY(id) VALUES
('PMI1', '立项一', 'TYPE1', NULL), ('PMI2', '立项二', 'TYPE1', NULL), ('PMI3', '立项三', 'TYPE1', NULL), ('PMI4', '立项四', 'TYPE1', 'PL2'),
('PMI5', '立项五', 'TYPE1', NULL), ('PMI6', '立项六', 'TYPE1', NULL), ('PMI7', '立项七', 'TYPE1', NULL), ('PMI8', '立项八', 'TYPE1', NULL);
MERGE INTO PmiMilestoneDO (id, isValid, objectId, name, phaseId, planEndDate, remark, orderNum) KEY(id) VALUES
('PM1', 'Y', 'PMI1', '设计评审', 'TPH2', '2026-06-01', '评审通过', 1), ('PM2', 'Y', 'PMI1', '项目立项', 'TPH1', '2026-05-01', NULL, 2),
('PM31', 'Y', 'PMI3', '旧里程碑', NULL, NULL, NULL, 1);
MERGE INTO PlanDO (id, isValid, isTemplate, status, name, orderNum) KEY(id) VALUES
('PL1', 'Y', 'Y', '1', '研发计划', 1), ('PL2', 'Y', 'Y', '1', '测试计划', 2), ('PL3', 'Y', 'Y', '0', '停用计划', 3), ('PL4', 'Y', 'N', '1', '项目计划', 4);
MERGE INTO RoleDO (id, roleName, objectType, objectId, orderNum) KEY(id) VALUES
('TR1', '项目经理', 'TYPE', 'TYPE1', 1), ('TR2', '开发人员', 'TYPE', 'TYPE1', 2), ('RO1', '安全员', 'PJT', 'PJT3', 1);
MERGE INTO UserRoleDO (id, roleId, userId) KEY(id) VALUES ('UR1', 'TR1', 'admin'), ('UR2', 'TR2', 'user2'), ('UR3', 'RO1', 'admin');
MERGE INTO PmiRoleMemberDO (id, isValid, objectId, roleId, userIds) KEY(id) VALUES ('RM6', 'Y', 'PMI6', 'TR2', 'admin,user2'), ('RM8', 'Y', 'PMI8', 'TR1', 'user2');

-- 测试用例步骤
MERGE INTO TscStepDO (id, objectId, step, expect, orderNum) KEY(id) VALUES
('S1', 'TSC1', '提交表单', '保存成功', 2), ('S2', 'TSC1', '打开页面', '显示"新建"按钮', 1),
('S21', 'TSC2', '旧一', '期望一', 1), ('S22', 'TSC2', '旧二', '期望二', 2), ('S23', 'TSC2', '旧三', '期望三', 3);

-- 关联对象
MERGE INTO EntityDO (id, name, simpleName) KEY(id) VALUES ('ENT_REQ', '需求条目', '需求');
MERGE INTO WorkflowDO (id, name, simpleName) KEY(id) VALUES ('WF_PRJ', '项目', NULL);
MERGE INTO WorkflowEntityRltDO (id, srcType, srcId, srcName, destType, destId, destName, creatorId, createdTime) KEY(id) VALUES
('R1', 'CHG', 'CHG20', '变更二十', 'ENT_REQ', 'REQ1', '需求A', 'admin', '2026-01-01 08:00:00'),
('R2', 'WF_PRJ', 'PRJ1', '项目X', 'CHG', 'CHG20', '变更二十', 'user2', '2026-02-01 08:00:00'),
('R3', 'CHG', 'CHG21', '变更二十一', 'ENT_REQ', 'REQ2', '旧对象', 'admin', '2026-01-01 08:00:00');

-- 整改单要素：用户 admin 在 PJT3 是安全员，不是项目经理
MERGE INTO RewDO (id, name, projectId, pointId) KEY(id) VALUES ('REW1', '整改一', 'PJT3', 'PT1'), ('REW2', '整改二', 'PJT3', 'PT1');
MERGE INTO RewCategoryDO (id, name, pjtRole, orderNum) KEY(id) VALUES ('C1', '安全', '安全员', 1), ('C2', '质量', NULL, 2), ('C3', '进度', '项目经理', 3);
MERGE INTO RewElementDO (id, isValid, status, pointId, categoryId, name, orderNum) KEY(id) VALUES
('E1', 'Y', 'RN', 'PT1', 'C1', '护栏', 1), ('E2', 'Y', 'RN', 'PT1', 'C1', '标识', 2), ('E3', 'Y', 'RN', 'PT1', 'C2', '材料', 1), ('E4', 'Y', 'RN', 'PT1', 'C3', '工期', 1);
MERGE INTO RewCheckResultDO (id, isValid, status, name, orderNum) KEY(id) VALUES ('CR1', 'Y', 'RN', '合格', 1), ('CR2', 'Y', 'RN', '不合格', 2);
MERGE INTO RewElementResultRltDO (id, isValid, objectId, elementId, resultId, detail, creatorId, modifyTime) KEY(id) VALUES
('RR1', 'Y', 'REW1', 'E1', 'CR2', '护栏缺失', 'admin', '2026-02-01 00:00:00'), ('RR2', 'Y', 'REW1', 'E1', 'CR1', '良好', 'user2', '2026-01-01 00:00:00'),
('RR3', 'Y', 'REW2', 'E1', 'CR1', '旧意见', 'admin', '2026-01-01 00:00:00'), ('RR4', 'Y', 'REW2', 'E1', 'CR2', '他人意见', 'user2', '2026-01-01 00:00:00');
