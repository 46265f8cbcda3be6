/*
 * Renders and saves the milestone-sign extension field on a form. prepare finds the SIGN field
 * configured with this class for the object type and reads its read-only and required layout
 * flags. It builds the milestone list as JSON through getMilestoneList and puts the HTML rendered
 * from PjtMilestoneSign.ftl into the map under the field's column name. getMilestoneList prefers
 * the object's saved PmiMilestoneDO rows, grouped by template phase with row spans and timeline
 * widths, and otherwise falls back to the type's milestone template. after replaces the saved rows
 * with the submitted mileInfo JSON.
 */
package com.dream.milestoneSign;

import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.ParameterUtil;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.field.domain.FieldDO;
import com.dream.pjt.domain.MstNodeDO;
import com.dream.pjt.domain.PjtPhaseDO;
import com.dream.platform.aop.impl.Aop;
import com.dream.platform.aop.util.FreeMarkUtil;
import com.dream.platform.aop.vo.AopData;
import com.dream.platform.aop.vo.AopReturn;
import com.dream.platform.api.ComApi;
import com.dream.platform.util.ExtendUtil;
import com.dream.pmi.domain.PmiDO;
import com.dream.pmi.domain.PmiMilestoneDO;
import com.dream.system.domain.PagefieldDO;
import com.dream.workflow.util.WebContantUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PjtMilestoneSign extends Aop {

	@Override
	public void prepare(Map<String, Object> map) {
		try {
			// Model for the FreeMarker template; every key put here is read by
			// PjtMilestoneSign.ftl.
			Map dataMap = new HashMap();
			dataMap.put("preUrl", ExtendUtil.ContextPath);

			String objectType = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_TYPE, map);
			// 页面元素id，必填
			String pageId = ParameterUtil.getParameterValue(WebContantUtil.PAGE_ID, map);
			// 获取实体id，必填
			String objectId = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_ID, map);
			// 获取当前登录用户，必填
			String loginUserId = ParameterUtil.getParameterValue(WebContantUtil.LOGIN_USER_ID, map);
			// 当前对象对应的类型id，必填
			String typeId = ParameterUtil.getParameterValue("typeId", map);
			// 获取里程碑签署对应的表单扩展字段
			StringBuffer hql = new StringBuffer();
			hql.append("from FieldDO where htmlType = 'SIGN' ");
			hql.append("and objectType = ? and extendClass = ?");
			// getLastObjectByHql is used, so when several SIGN fields match, only the last one
			// found drives rendering.
			FieldDO field = (FieldDO) ComApi.getHqlDao().getLastObjectByHql(hql.toString(),
					new Object[] { objectType, PjtMilestoneSign.class.getName() });
			// 假定表单扩展字段存在
			PagefieldDO pagefield = ComApi.getPageService().getPageField(pageId, field.getId());
			// 页面布局信息
			dataMap.put("isReaded", pagefield.getIsReaded());
			dataMap.put("isRequired", pagefield.getIsRequired());

			dataMap.put("curUserId", loginUserId);
			dataMap.put("curUserName", ConstantUtils.getUserNamesByIds(loginUserId));

			// Without a typeId in the request, the type is taken from the PmiDO with this object
			// id, and stays empty if that record is absent.
			if (StringUtils.isEmpty(typeId) && StringUtils.isNotEmpty(objectId)) {
				PmiDO pmi = (PmiDO) ComApi.getHqlDao().getObject(PmiDO.class, objectId);
				if (pmi != null) {
					typeId = pmi.getTypeId();
				}
			}
			String mstNodeList = getMilestoneList(dataMap, objectId, typeId);
			dataMap.put("mstNodeList", mstNodeList);
			dataMap.put("fieldName", field.getColName());
			map.put(field.getColName(), FreeMarkUtil.getHtmlFromClass(dataMap, this.getClass().getName(), "PjtMilestoneSign.ftl"));
		} catch (Exception e) {
			// Failures are only printed, so the form renders without this field's HTML instead of
			// failing.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the node list as a JSON string of id, name, phase, plan date, row span and remark,
	 * and also sets isShowPhase in dataMap. Saved rows for objectId are used when present;
	 * otherwise the template nodes of typeId are returned without width or row span.
	 */
	public String getMilestoneList(Map dataMap, String objectId, String typeId) throws Exception {
		List<PmiMilestoneDO> pmiMileList = ComApi.getHqlDao().getAllByHql(
				"from PmiMilestoneDO where isValid = 'Y' and objectId = ? order by orderNum", new Object[] { objectId });
		List<MstNodeDO> mstNodeList = null;
		if (pmiMileList != null && pmiMileList.size() > 0) {
			List<PjtPhaseDO> phaseList = ComApi.getHqlDao()
					.getAllByHql("from PjtPhaseDO where isValid = 'Y' and isTemplate = ? order by orderNum", new Object[] { Constant.VALID_Y });
			if (StringUtils.isNotEmpty(phaseList)) {
				List<MstNodeDO> phaseNullMstNodeList = new ArrayList<MstNodeDO>();
				List<MstNodeDO> newMstNodeList = new ArrayList<MstNodeDO>();
				List<String> idList = new ArrayList<String>();
				MstNodeDO mstNode = null;
				// Phases drive the outer loop, so nodes come out in template phase order, and
				// within a phase in saved orderNum order. idList keeps each node once, because
				// nodes without a phase are seen again on every phase pass. A node whose phase
				// matches no template phase is left out.
				for (PjtPhaseDO phase : phaseList) {
					for (PmiMilestoneDO pmiMstNode : pmiMileList) {
						mstNode = toMstNode(pmiMstNode);
						if (phase.getId().equals(mstNode.getPhaseId())) {
							if (!idList.contains(mstNode.getId())) {
								idList.add(mstNode.getId());
								newMstNodeList.add(mstNode);
							}
						} else {
							if (StringUtils.isEmpty(mstNode.getPhaseId()) && !idList.contains(mstNode.getId())) {
								idList.add(mstNode.getId());
								phaseNullMstNodeList.add(mstNode);
							}
						}
					}
				}
				// 把没有配置阶段的节点放到最后
				newMstNodeList.addAll(phaseNullMstNodeList);
				mstNodeList = newMstNodeList;
			} else {
				// 没有模板阶段时按保存的顺序显示
				mstNodeList = new ArrayList<MstNodeDO>();
				for (PmiMilestoneDO pmiMstNode : pmiMileList) {
					mstNodeList.add(toMstNode(pmiMstNode));
				}
			}

			Date minDate = null;
			Date maxDate = null;
			Map<String, Integer> rowspanMap = new HashMap<String, Integer>();
			if (StringUtils.isNotEmpty(mstNodeList)) {
				// 重新计算最早和最晚日期，添加计划日期显示
				List<Date> dateList = new ArrayList<Date>();

				String prePhaseId = "";
				String curMileId = "";
				int num = 0;
				int index = 0;
				PjtPhaseDO phase = null;

				for (MstNodeDO mstNode : mstNodeList) {
					index++;
					if (StringUtils.isNotEmpty(mstNode.getPlanEndDate())) {
						dateList.add(mstNode.getPlanEndDate());
					}
					if (StringUtils.isNotEmpty(mstNode.getPhaseId())) {
						// Phase names come from the cache keyed by phase id and the resolved
						// typeId; an unknown phase leaves the name empty.
						phase = ConstantUtils.getPjtPhaseCacheMap(mstNode.getPhaseId(), typeId, "TYPE");
						if (phase != null) {
							mstNode.setPhaseName(phase.getName());
						}
					}

					// 同一阶段的连续节点合并行，行数记在该阶段第一个节点上
					if (StringUtils.isNotEquals(mstNode.getPhaseId(), prePhaseId)) {
						// The run count is flushed when the phase changes and again at the last
						// node. For phases [P1, P1, P2], the first node gets rowspan 2 and the
						// third gets 1.
						if (StringUtils.isNotEmpty(curMileId)) {
							rowspanMap.put(curMileId, num);
						}
						prePhaseId = mstNode.getPhaseId();
						curMileId = mstNode.getId();
						num = 1;
					} else {
						num++;
					}
					if (index == mstNodeList.size()) {
						rowspanMap.put(curMileId, num);
					}
					mstNode.setStatusName(I18nUtils.getMessage("mstNode.status." + mstNode.getStatus()));
				}
				if (StringUtils.isNotEmpty(dateList)) {
					minDate = Collections.min(dateList);
					maxDate = Collections.max(dateList);
				}
				// 最晚日期减最早日期算出来天数
				long totalDays = maxDate == null ? 0 : DateUtils.getDiffDays(maxDate, minDate);
				long nodeDays = 0L;
				for (MstNodeDO mstNode : mstNodeList) {
					if (StringUtils.isNotEmpty(mstNode.getPlanEndDate())) {
						// 每个里程碑节点和上一个节点日期相差的天数
						nodeDays = DateUtils.getDiffDays(mstNode.getPlanEndDate(), minDate);
						// Width is the gap from the previous dated node as a share of the whole
						// span, rounded to two places. Dates on days 0, 10 and 40 give a span of
						// 40 and widths 0%, 25% and 75%. minDate then moves to this node's date,
						// so each width is one step rather than an offset from the start.
						mstNode.setWidth(StringUtils.getNumberFromObject(totalDays == 0 ? 0 : nodeDays * 100 / Double.valueOf(totalDays), 2) + "%");
						minDate = mstNode.getPlanEndDate();
					}
					if (rowspanMap.containsKey(mstNode.getId())) {
						mstNode.setRowspan(rowspanMap.get(mstNode.getId()));
					}
				}
			}
		} else {
			// No saved rows: the nodes come from the type's milestone configuration and keep
			// whatever phase names the service returns.
			mstNodeList = ComApi.getTypeService().getMileNodeList(typeId, Constant.VALID_Y, null);
		}

		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = null;
		// Turns to Y as soon as any node has a phase name, telling the template to show the phase
		// column.
		String isShowPhase = Constant.VALID_N;
		if (StringUtils.isNotEmpty(mstNodeList)) {
			for (MstNodeDO mstNode : mstNodeList) {
				if (StringUtils.isNotEmpty(mstNode.getPhaseName())) {
					isShowPhase = Constant.VALID_Y;
				}
				jsonObject = new JSONObject();
				jsonObject.put("id", mstNode.getId());
				jsonObject.put("name", mstNode.getName());
				jsonObject.put("phaseId", mstNode.getPhaseId());
				jsonObject.put("phaseName", mstNode.getPhaseName());
				jsonObject.put("planDate", DateUtils.getDateStr(mstNode.getPlanEndDate()));
				jsonObject.put("rowSpan", mstNode.getRowspan());
				jsonObject.put("remark", mstNode.getRemark());
				jsonArray.addItem(jsonObject);
			}
		}
		dataMap.put("isShowPhase", isShowPhase);
		return jsonArray.toString();
	}

	// 立项的里程碑按里程碑节点显示
	private MstNodeDO toMstNode(PmiMilestoneDO pmiMstNode) {
		// The saved row's own id is kept, so the JSON "id" sent to the page is the PmiMilestoneDO
		// id; status is not copied.
		MstNodeDO mstNode = new MstNodeDO();
		mstNode.setId(pmiMstNode.getId());
		mstNode.setName(pmiMstNode.getName());
		mstNode.setPhaseId(pmiMstNode.getPhaseId());
		mstNode.setPlanEndDate(pmiMstNode.getPlanEndDate());
		mstNode.setRealEndDate(pmiMstNode.getRealEndDate());
		mstNode.setRemark(pmiMstNode.getRemark());
		return mstNode;
	}

	@Override
	public AopReturn after(AopData data) {
		try {
			Map<String, Object> dataMap = data.getValues();
			String objectId = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_ID, dataMap);
			String mileInfo = ParameterUtil.getParameterValue("mileInfo", dataMap);
			String isShowPhase = ParameterUtil.getParameterValue("isShowPhase", dataMap);

			// Nothing is deleted or written unless both the object id and the submitted mileInfo
			// are present.
			if (StringUtils.isNotEmpty(objectId, mileInfo)) {
				HqlDao hqlDao = ComApi.getHqlDao();
				// 先物理删除旧的里程碑节点
				hqlDao.executeByHql("delete from PmiMilestoneDO where objectId = ?", new Object[] { objectId });
				JSONArray mileArray = new JSONArray(mileInfo);
				JSONObject mileObj = null;
				PmiMilestoneDO pmiMilestone = null;
				List<PmiMilestoneDO> pmiMilestoneList = new ArrayList<PmiMilestoneDO>();
				for (int i = 0; i < mileArray.length(); i++) {
					mileObj = mileArray.getJSONObject(i);
					pmiMilestone = new PmiMilestoneDO();
					// Every save regenerates row ids, while the page's "id" is kept in mileId, so
					// rows are fully replaced rather than updated.
					pmiMilestone.setId(ConstantUtils.getID());
					pmiMilestone.setName(mileObj.getString("name"));
					pmiMilestone.setObjectId(objectId);
					pmiMilestone.setMileId(mileObj.getString("id"));
					pmiMilestone.setPhaseId(mileObj.getString("phaseId"));
					pmiMilestone.setPlanEndDate(DateUtils.getDate(mileObj.getString("planDate")));
					// The same isShowPhase flag from the request is stamped on every row.
					pmiMilestone.setIsShowPhase(isShowPhase);
					// Saving the JSON index as orderNum preserves the submitted order, which
					// getMilestoneList reads back by orderNum.
					pmiMilestone.setOrderNum(i);
					pmiMilestone.setIsValid(Constant.VALID_Y);
					pmiMilestone.setRemark(mileObj.getString("remark"));
					pmiMilestoneList.add(pmiMilestone);
				}
				hqlDao.saveObjectList(pmiMilestoneList);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// 保存失败交给平台，整个保存回滚
			throw new RuntimeException(e);
		}
		return super.after(data);
	}
}
