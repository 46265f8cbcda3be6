/*
 * Renders the plan-selection field of a form and stores the chosen plans back on the PmiDO.
 * prepare finds the SIGN field configured with this class for the object type and reads its
 * read-only and required flags for the page. It then builds a JSON list of template plans through
 * getPlanList, with the object's saved selection marked, and puts the FreeMarker output of
 * PlanSign.ftl into dataMap under the field's column name. after runs on save and overwrites the
 * PmiDO's planIds with the submitted planTempIds value.
 */
package com.dream.planSign;

import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.ParameterUtil;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.field.domain.FieldDO;
import com.dream.pjt.domain.PlanDO;
import com.dream.platform.aop.impl.Aop;
import com.dream.platform.aop.util.FreeMarkUtil;
import com.dream.platform.aop.vo.AopData;
import com.dream.platform.aop.vo.AopReturn;
import com.dream.platform.api.ComApi;
import com.dream.platform.util.ExtendUtil;
import com.dream.pmi.domain.PmiDO;
import com.dream.system.domain.PagefieldDO;
import com.dream.workflow.util.WebContantUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanSign extends Aop {
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void prepare(Map<String, Object> dataMap) {
		// Any exception in these steps is caught and printed, so the page still renders, only
		// without this field's HTML in dataMap.
		try {
			Map values = new HashMap();
			values.put("preUrl", ExtendUtil.ContextPath);
			String objectType = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_TYPE, dataMap);
			String pageId = ParameterUtil.getParameterValue(WebContantUtil.PAGE_ID, dataMap);
			String objectId = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_ID, dataMap);
			String loginUserId = ParameterUtil.getParameterValue(WebContantUtil.LOGIN_USER_ID, dataMap);
			FieldDO field  = (FieldDO) ComApi.getHqlDao().getLastObjectByHql("from FieldDO where htmlType = 'SIGN' and objectType = ? and extendClass = ?", objectType,  "com.dream.planSign.PlanSign");
			PagefieldDO pagefield = ComApi.getPageService().getPageField(pageId, field.getId());
			values.put("isReaded", pagefield.getIsReaded());
			values.put("isRequired", pagefield.getIsRequired());
			values.put("curUserId", loginUserId);
			values.put("curUserName", ConstantUtils.getUserNamesByIds(loginUserId));
			
			// The plan list reaches the template as a JSON string, which the template has to parse
			// itself.
			String planInfoStr = this.getPlanList(objectId);
			
			values.put("planInfoStr", planInfoStr);
			values.put("fieldName", field.getColName());
			
			// The key is the field's column name, so the rendered HTML becomes that field's value
			// in the page data.
			dataMap.put(field.getColName(), FreeMarkUtil.getHtmlFromClass(values, this.getClass().getName(), "PlanSign.ftl"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a JSON array string of every valid, active template plan in orderNum order, each
	 * holding id, name and a Y/N select flag. It returns an empty string when no such plan exists.
	 * When objectId is empty or matches no PmiDO, selection is judged against an empty id string.
	 */
	public String getPlanList(String objectId) throws Exception {
		String planIds = "";
		String planInfoStr = "";
		if(StringUtils.isNotEmpty(objectId)) {
			PmiDO pmi = (PmiDO) ComApi.getHqlDao().getObject(PmiDO.class, objectId);
			if(pmi != null) {
				planIds = pmi.getPlanIds();
			}
		}
		List<Object> paramList = new ArrayList<Object>();
		StringBuffer sb = new StringBuffer();
		sb.append("from PlanDO where isValid = 'Y' and isTemplate = 'Y' and status = '1' order by orderNum");
		List<PlanDO> planList = ComApi.getHqlDao().getAllByHql(sb.toString(), paramList.toArray());
		if(StringUtils.isNotEmpty(planList)) {
			JSONArray planArray = new JSONArray();
			JSONObject planObj = null;
			for(PlanDO plan : planList) {
				planObj = new JSONObject();
				planObj.put("id", plan.getId());
				planObj.put("name", plan.getName());
				// A plan is marked Y when isContain finds its id in the PmiDO's stored planIds,
				// which lets the template preselect it.
				if(StringUtils.isContain(planIds, plan.getId())) {
					planObj.put("select", Constant.VALID_Y);
				} else {
					planObj.put("select", Constant.VALID_N);
				}
				planArray.addItem(planObj);
			}
			planInfoStr = planArray.toString();
		}
		return planInfoStr;
	}
	
	
	public AopReturn after(AopData aopData){
		Map<String,Object> dataMap = aopData.getValues();
		String objectId = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_ID, dataMap);
		// Whatever value arrives as planTempIds replaces the previous selection as a whole.
		String planTempIds = ParameterUtil.getParameterValue("planTempIds", dataMap);
		HqlDao hqlDao = ComApi.getHqlDao();
		PmiDO pmi = (PmiDO) hqlDao.getObject(PmiDO.class, objectId);
		// When no PmiDO matches objectId, nothing is stored.
		if(pmi != null){
			pmi.setPlanIds(planTempIds);
			hqlDao.updateObject(pmi);
		}
		return super.after(aopData);
	}

}
