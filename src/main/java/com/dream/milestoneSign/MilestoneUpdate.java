/*
 * Before the platform saves a milestone change record, this rolls the project's current milestone
 * plan into revision history and builds a new revision plan from the change's JSON node list. It
 * loads the change by object id and marks the newest valid plan of version type 3 to 5 as history.
 * It then saves a new plan with a bumped version and copies each node not flagged "D" into it,
 * keeping real end date and remark from the old node it replaces. Finally it repoints tasks from
 * old node ids to the new ones, and any exception is rethrown.
 */
package com.dream.milestoneSign;

import com.dream.chg.domain.ChgMilestoneDO;
import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.ParameterUtil;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.util.VersionUtil;
import com.dream.pjt.domain.MstDO;
import com.dream.pjt.domain.MstNodeDO;
import com.dream.platform.aop.impl.Aop;
import com.dream.platform.aop.vo.AopData;
import com.dream.platform.aop.vo.AopReturn;
import com.dream.platform.api.ComApi;
import com.dream.task.domain.TskDO;
import com.dream.workflow.util.WebContantUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MilestoneUpdate extends Aop {

	@Override
	public AopReturn before(AopData data) {
		try {
			Map<String, Object> dataMap = data.getValues();
			// 获取实体id，必填
			String objectId = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_ID, dataMap);
			String projectId = ParameterUtil.getParameterValue("projectId", dataMap);
			String loginUserId = ParameterUtil.getParameterValue(WebContantUtil.LOGIN_USER_ID, dataMap);
			HqlDao hqlDao = ComApi.getHqlDao();
			ChgMilestoneDO chgMilestone = (ChgMilestoneDO) hqlDao.getObjectByHql("from ChgMilestoneDO where objectId = ?",
					new Object[] { objectId });
			// With no change record for this object id, no plan is touched and the platform
			// continues as usual.
			if (chgMilestone == null) {
				return super.before(data);
			}

			// Falls back to the project stored on the change record when the request carries no
			// projectId.
			if (StringUtils.isEmpty(projectId)) {
				projectId = chgMilestone.getProjectId();
			}
			// 获取最新的里程碑计划，修改里程碑类型为修订历史
			MstDO mst = (MstDO) ComApi.getHqlDao().getObjectByHql(
					"from MstDO where isValid = 'Y' and projectId = ? and versionType >= 3 and versionType <= 5 order by modifyTime desc",
					new Object[] { projectId });
			// Only the first row of the modifyTime-descending query is used, so just the most
			// recently modified plan is demoted.
			mst.setVersionType(Constant.VERSION_TYPE_REVISION_HIS);
			hqlDao.updateObject(mst);
			// 根据条件查询总里程碑计划节点
			List<MstNodeDO> mstNodeList = hqlDao.getAllByHql(
					"from MstNodeDO where isValid = 'Y' and projectId = ? and mileId = ?", new Object[] { projectId, mst.getId() });
			// Indexes the old plan's nodes by id so each JSON entry's "id" can find the node it
			// replaces.
			Map<String, MstNodeDO> mstMap = new HashMap<String, MstNodeDO>();
			if (StringUtils.isNotEmpty(mstNodeList)) {
				for (MstNodeDO mstNode : mstNodeList) {
					mstMap.put(mstNode.getId(), mstNode);
				}
			}
			MstDO newMst = new MstDO();
			Date curDate = new Date();
			newMst.setId(ConstantUtils.getID());
			newMst.setName("标准里程碑");
			newMst.setIsValid(Constant.VALID_Y);
			// The new version is derived from the demoted plan's version through VersionUtil under
			// the "MST" key.
			newMst.setVersion(VersionUtil.getVersionValue("MST", mst.getVersion(), true));
			newMst.setVersionType(Constant.VERSION_TYPE_REVISION);
			newMst.setProjectId(projectId);
			newMst.setIsLock(Constant.VALID_N);
			newMst.setCreatorId(loginUserId);
			newMst.setCreatedTime(curDate);
			newMst.setModifyId(loginUserId);
			newMst.setModifyTime(curDate);
			hqlDao.saveObject(newMst);
			if (StringUtils.isNotEmpty(chgMilestone.getMileInfo())) {
				JSONArray jsonArray = new JSONArray(chgMilestone.getMileInfo());
				JSONObject jsonObj = null;
				MstNodeDO mstNode = null;
				List<MstNodeDO> newMstNodeList = new ArrayList<MstNodeDO>();
				String oldMileId = "";
				Map<String, String> mileIdMap = new HashMap<String, String>();
				List<String> mstNodeIdList = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObj = jsonArray.getJSONObject(i);
					// 如果是删除，不保存到总里程碑
					if (StringUtils.isEquals("D", jsonObj.getString("status"))) {
						continue;
					}
					mstNode = new MstNodeDO();
					mstNode.setId(ConstantUtils.getID());
					mstNode.setProjectId(projectId);
					mstNode.setMileId(newMst.getId());
					mstNode.setName(jsonObj.getString("name"));
					mstNode.setPhaseId(jsonObj.getString("phaseId"));
					mstNode.setPlanEndDate(DateUtils.getDate(jsonObj.getString("newDate")));
					mstNode.setIsTemplete(Constant.VALID_N);
					// Order is the raw JSON index, counting skipped deletes, so entries [A,
					// deleted, B] get orders 0 and 2.
					mstNode.setOrderNum(i);
					oldMileId = jsonObj.getString("id");
					// An empty "id" marks a node added in this change; it inherits nothing and
					// takes part in no task remapping.
					if (StringUtils.isNotEmpty(oldMileId)) {
						MstNodeDO oldMstNode = mstMap.get(oldMileId);
						if (oldMstNode != null) {
							// 实际完成日期和备注沿用旧的里程碑节点
							mstNode.setRealEndDate(oldMstNode.getRealEndDate());
							mstNode.setRemark(oldMstNode.getRemark());
						}
						// Records old-to-new id pairs so tasks found below can be moved onto the
						// new nodes.
						mileIdMap.put(oldMileId, mstNode.getId());
						mstNodeIdList.add(oldMileId);
					}
					mstNode.setCreatorId(loginUserId);
					mstNode.setCreatedTime(curDate);
					mstNode.setModifyId(loginUserId);
					mstNode.setModifyTime(curDate);
					newMstNodeList.add(mstNode);
				}
				hqlDao.saveObjectList(newMstNodeList);

				// 将任务关联的旧里程碑节点替换为新节点
				List<TskDO> tskList = null;
				// Builds one "?" per old id after the projectId parameter, e.g. two ids give
				// "in(?,?)" with params [projectId, id1, id2]; with no old ids the query is
				// skipped, so an empty in() list is never sent.
				if (!mstNodeIdList.isEmpty()) {
					StringBuilder placeholders = new StringBuilder();
					List<Object> params = new ArrayList<Object>();
					params.add(projectId);
					for (String mstNodeId : mstNodeIdList) {
						if (placeholders.length() > 0) {
							placeholders.append(",");
						}
						placeholders.append("?");
						params.add(mstNodeId);
					}
					tskList = hqlDao.getAllByHql(
							"from TskDO where projectId = ? and milestoneId in(" + placeholders.toString() + ")",
							params.toArray());
				}
				if (StringUtils.isNotEmpty(tskList)) {
					for (TskDO tsk : tskList) {
						// Each task was matched by one of the collected old ids, so the lookup
						// returns the id of its replacement node.
						tsk.setMilestoneId(mileIdMap.get(tsk.getMilestoneId()));
					}
					hqlDao.updateObjectList(tskList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 保存失败交给平台，整个保存回滚
			throw new RuntimeException(e);
		}
		return super.before(data);
	}

}
