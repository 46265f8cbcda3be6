/*
 * Renders and saves the milestone-node field of a change form. prepare resolves the field and the
 * project id, taking the project id from the workflow entity when it is not passed in. It builds
 * the node JSON through getMilestoneList and stores the MilestoneSign.ftl output under the field's
 * column name. getMilestoneList returns the ChgMilestoneDO snapshot saved for the object if there
 * is one. Otherwise it builds nodes from the project's newest baseline plan, ordered by phase,
 * with phase row spans and date-based widths. after writes the posted mileInfo into that snapshot,
 * creating the snapshot on first save.
 */
package com.dream.milestoneSign;

import com.dream.chg.domain.ChgDO;
import com.dream.chg.domain.ChgMilestoneDO;
import com.dream.common.config.Constant;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.ParameterUtil;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.field.domain.FieldDO;
import com.dream.pjt.domain.MstDO;
import com.dream.pjt.domain.MstNodeDO;
import com.dream.pjt.domain.PjtPhaseDO;
import com.dream.platform.aop.impl.Aop;
import com.dream.platform.aop.util.FreeMarkUtil;
import com.dream.platform.aop.vo.AopData;
import com.dream.platform.aop.vo.AopReturn;
import com.dream.platform.api.ComApi;
import com.dream.platform.util.ExtendUtil;
import com.dream.system.domain.PagefieldDO;
import com.dream.workflow.domain.BaseWorkflow;
import com.dream.workflow.util.WebContantUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**  
* 功能描述：编制里程碑节点字段
*/ 
public class MilestoneSign extends Aop {
	
	/**
	 * Any exception is printed and swallowed, and super.prepare still runs.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void prepare(Map<String, Object> map) {
		try {
			Map dataMap = new HashMap();
			dataMap.put("preUrl", ExtendUtil.ContextPath);
			String objectType = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_TYPE, map);
			String pageId = ParameterUtil.getParameterValue(WebContantUtil.PAGE_ID, map);
			String objectId = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_ID, map);
			String loginUserId = ParameterUtil.getParameterValue(WebContantUtil.LOGIN_USER_ID, map);
			String projectId = ParameterUtil.getParameterValue("projectId", map);
			
			// Unlike the plain class lookup, this lookup also requires htmlType SIGN.
			FieldDO field = (FieldDO) ComApi.getHqlDao().getLastObjectByHql("from FieldDO where htmlType = 'SIGN' and objectType = ? and extendClass = ?", new Object[] { objectType, "com.dream.milestoneSign.MilestoneSign" });
			PagefieldDO pagefield = ComApi.getPageService().getPageField(pageId, field.getId());
			dataMap.put("isReaded", pagefield.getIsReaded());
			dataMap.put("isRequired", pagefield.getIsRequired());
			dataMap.put("curUserId", loginUserId);
			dataMap.put("curUserName", ConstantUtils.getUserNamesByIds(loginUserId));
			
			// The entity class is derived from objectType and cast to BaseWorkflow; if the cast
			// fails, the catch below swallows the exception.
			if(StringUtils.isEmpty(projectId) && StringUtils.isNotEmpty(objectId)) {
				BaseWorkflow base = (BaseWorkflow) ComApi.getHqlDao().getObject(StringUtils.getEntityClass(objectType), objectId);
				if(base != null) {
					projectId = base.getProjectId();
				}
			}
			
			//获取里程碑节点数据
			String mstNodeList = getMilestoneList(dataMap, objectId, projectId);
			
			dataMap.put("mstNodeList", mstNodeList);
			dataMap.put("fieldName", field.getColName());
			map.put(field.getColName(), FreeMarkUtil.getHtmlFromClass(dataMap, this.getClass().getName(), "MilestoneSign.ftl"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.prepare(map);
	}
	
	/**
	 * 描述：获取里程碑数据
	 */
	@SuppressWarnings("unchecked")
	public String getMilestoneList(Map dataMap, String objectId, String projectId) throws Exception {
		// A saved snapshot takes priority, and its stored isShowPhase is reused. With no snapshot
		// and no projectId, the method returns an empty string and leaves isShowPhase unset.
		ChgMilestoneDO chgMilestone = (ChgMilestoneDO) ComApi.getHqlDao().getObjectByHql("from ChgMilestoneDO where objectId = ?", new Object[] {objectId});
		List<MstNodeDO> mstNodeList = null;
		String mileInfoStr = "";
		if(chgMilestone != null) {
			dataMap.put("isShowPhase", chgMilestone.getIsShowPhase());
			mileInfoStr = chgMilestone.getMileInfo();
		} else {
			//获取最新基线的里程碑节点数据
			if(StringUtils.isNotEmpty(projectId)) {
				// Only valid plans with versionType between 3 and 5 qualify, newest modifyTime
				// first.
				MstDO mst = (MstDO) ComApi.getHqlDao().getObjectByHql("from MstDO where isValid = 'Y' and projectId = ? and versionType >= 3 and versionType <= 5 order by modifyTime desc", new Object[] { projectId });
				//项目还没有基线里程碑计划时没有节点
				mstNodeList = mst == null ? new ArrayList<MstNodeDO>() : ComApi.getHqlDao().getAllByHql("from MstNodeDO where isValid = 'Y' and isTemplete = 'N' and projectId = ? and mileId = ? order by orderNum", new Object[] {projectId, mst.getId()});
				List<PjtPhaseDO> phaseList = ComApi.getHqlDao().getAllByHql("from PjtPhaseDO where objectId = ? and objectType = 'PJT' order by orderNum", new Object[] {projectId});
				if(StringUtils.isNotEmpty(phaseList)) {
					List<MstNodeDO> phaseNullMstNodeList = new ArrayList<MstNodeDO>();
					List<MstNodeDO> newMstNodeList = new ArrayList<MstNodeDO>();
					List<String> idList = new ArrayList<String>();
					//根据阶段重新排列里程碑节点
					for(PjtPhaseDO phase : phaseList) {
						for(MstNodeDO mstNode : mstNodeList) {
							if(phase.getId().equals(mstNode.getPhaseId())) {
								//过滤重复的数据
								if(!idList.contains(mstNode.getId())) {
									idList.add(mstNode.getId());
									newMstNodeList.add(mstNode);
								}
							} else if(StringUtils.isEmpty(mstNode.getPhaseId()) && !idList.contains(mstNode.getId())) {
								idList.add(mstNode.getId());
								phaseNullMstNodeList.add(mstNode);
							}
						}
					}
					//最后加入阶段为空的节点
					newMstNodeList.addAll(phaseNullMstNodeList);
					// Without phases, the query's orderNum order is kept.
					mstNodeList = newMstNodeList;
				}
				Date minDate = null, maxDate = null;
				Map<String, Integer> rowspanMap = new HashMap<String, Integer>();
				if(StringUtils.isNotEmpty(mstNodeList)) {
					List<Date> dateList = new ArrayList<Date>();
					String prePhaseId = "";
					String curMileId = "";
					int num = 0;
					int index = 0;
					for(MstNodeDO mstNode : mstNodeList) {
						index ++;
						if(StringUtils.isNotEmpty(mstNode.getPlanEndDate())) {
							dateList.add(mstNode.getPlanEndDate());
						}
						if(StringUtils.isNotEmpty(mstNode.getPhaseId())) {
							PjtPhaseDO phase = ConstantUtils.getPjtPhaseCacheMap(mstNode.getPhaseId(), projectId, "PJT");
							if(phase != null) {
								mstNode.setPhaseName(phase.getName());
							}
						}
						// A new run of equal phaseId starts here. The run's length is stored under
						// its first node, which becomes the rowspan. Example: phases P1, P1, P2
						// give the first node 2 and the third node 1.
						if(StringUtils.isNotEquals(mstNode.getPhaseId(), prePhaseId)) {
							//不是第一次时先put数量
							if(StringUtils.isNotEmpty(curMileId)) {
								rowspanMap.put(curMileId, num);
							}
							prePhaseId = mstNode.getPhaseId();
							curMileId = mstNode.getId();
							num = 1;
						} else {
							num += 1;
						}
						//当前节点为最后一个直接put数量
						if(index == mstNodeList.size()) {
							rowspanMap.put(curMileId, num);
						}
						mstNode.setStatusName(I18nUtils.getMessage("mstNode.status." + mstNode.getStatus()));
					}
					if(StringUtils.isNotEmpty(dateList)) {
						minDate = Collections.min(dateList);
						maxDate = Collections.max(dateList);
					}
					// totalDays spans the earliest to the latest plan end date, and is 0 when no
					// node has a date.
					long totalDays = maxDate == null ? 0 : DateUtils.getDiffDays(maxDate, minDate);
					long nodeDays = 0;
					for(MstNodeDO mstNode : mstNodeList) {
						if(StringUtils.isNotEmpty(mstNode.getPlanEndDate())) {
							// Each dated node's width is the day gap from the previous dated node,
							// starting at the earliest date, as a percentage of totalDays rounded
							// to 2 places. Example: days 0, 10 and 20 give 0%, 50% and 50%.
							// minDate then moves to this node's date.
							nodeDays = DateUtils.getDiffDays(mstNode.getPlanEndDate(), minDate);
							mstNode.setWidth(StringUtils.getNumberFromObject(totalDays == 0 ? 0 : nodeDays * 100 / Double.valueOf(totalDays), 2) + "%");
							minDate = mstNode.getPlanEndDate();
						}
						if(rowspanMap.containsKey(mstNode.getId())) {
							mstNode.setRowspan(rowspanMap.get(mstNode.getId()));
						}
					}
				}
				JSONArray jsonArray = new JSONArray();
				JSONObject jsonObject = null;
				// isShowPhase becomes Y as soon as any node has a phase name.
				String isShowPhase = Constant.VALID_N;
				if(StringUtils.isNotEmpty(mstNodeList)) {
					for(MstNodeDO mstNode : mstNodeList) {
						if(StringUtils.isNotEmpty(mstNode.getPhaseName())) {
							isShowPhase = Constant.VALID_Y;
						}
						jsonObject = new JSONObject();
						jsonObject.put("id", mstNode.getId());
						jsonObject.put("name", mstNode.getName());
						jsonObject.put("phaseId", mstNode.getPhaseId());
						jsonObject.put("phaseName", mstNode.getPhaseName());
						jsonObject.put("planDate", DateUtils.getDateStr(mstNode.getPlanEndDate()));
						// newDate starts equal to planDate, and status starts empty.
						jsonObject.put("newDate", DateUtils.getDateStr(mstNode.getPlanEndDate()));
						jsonObject.put("rowSpan", mstNode.getRowspan());
						jsonObject.put("status", "");
						jsonArray.addItem(jsonObject);
					}
				}
				dataMap.put("isShowPhase", isShowPhase);
				mileInfoStr = jsonArray.toString();
			}
		}
		return mileInfoStr;
	}
	
	/**
	 * Saving happens only when both objectId and mileInfo are present.
	 */
	@Override
	public AopReturn after(AopData data) {
		Map<String, Object> dataMap = data.getValues();
		String objectId = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_ID, dataMap);
		String projectId = ParameterUtil.getParameterValue("projectId", dataMap);
		String isShowPhase = ParameterUtil.getParameterValue("isShowPhase", dataMap);
		String mileInfo = ParameterUtil.getParameterValue("mileInfo", dataMap);
		if(StringUtils.isNotEmpty(objectId, mileInfo)) {
			ChgMilestoneDO chgMilestone = (ChgMilestoneDO) ComApi.getHqlDao().getObjectByHql("from ChgMilestoneDO where objectId = ?", new Object[] {objectId});
			if(chgMilestone != null) {
				// An existing snapshot gets only its mileInfo replaced, while its isShowPhase and
				// projectId are kept.
				chgMilestone.setMileInfo(mileInfo);
			} else {
				if(StringUtils.isEmpty(projectId)) {
					// The change record is looked up by objectId as a fallback source for the
					// project id.
					ChgDO change = (ChgDO) ComApi.getHqlDao().getObject(ChgDO.class, objectId);
					if(change != null) {
						projectId = change.getProjectId();
					}
				}
				chgMilestone = new ChgMilestoneDO();
				// A new snapshot takes its id from ConstantUtils.getID and keeps the posted
				// isShowPhase.
				chgMilestone.setId(ConstantUtils.getID());
				chgMilestone.setMileInfo(mileInfo);
				chgMilestone.setObjectId(objectId);
				chgMilestone.setProjectId(projectId);
				chgMilestone.setIsShowPhase(isShowPhase);
			}
			ComApi.getHqlDao().saveOrUpdateObject(chgMilestone);
		}
		return super.after(data);
	}

}
