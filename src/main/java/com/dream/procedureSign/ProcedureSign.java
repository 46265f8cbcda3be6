/*
 * Shows and edits the ordered steps (TscStepDO) of one object as a form field. prepare locates the
 * field bound to this class for the object type and loads its page flags. It also loads the
 * object's steps in orderNum order, encodes them as a JSON string and renders ProcedureSign.ftl
 * into dataMap under the field's column name. after applies the form's edits on save: it saves or
 * updates the submitted steps, renumbering them by position, then deletes the steps listed for
 * removal. delete removes the steps of the given object ids.
 */
package com.dream.procedureSign;

import com.dream.common.config.Constant;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.ParameterUtil;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.field.domain.FieldDO;
import com.dream.platform.aop.impl.Aop;
import com.dream.platform.aop.util.FreeMarkUtil;
import com.dream.platform.aop.vo.AopData;
import com.dream.platform.aop.vo.AopReturn;
import com.dream.platform.api.ComApi;
import com.dream.platform.util.ExtendUtil;
import com.dream.system.domain.PagefieldDO;
import com.dream.tsc.domain.TscStepDO;
import com.dream.workflow.util.WebContantUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcedureSign extends Aop {
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void prepare(Map<String, Object> dataMap) {
		// Exceptions are caught and printed, and super.prepare still runs afterwards.
		try {
			Map values = new HashMap();
			values.put("preUrl", ExtendUtil.ContextPath);
			String objectType = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_TYPE, dataMap);
			String pageId = ParameterUtil.getParameterValue(WebContantUtil.PAGE_ID, dataMap);
			String objectId = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_ID, dataMap);
			String loginUserId = ParameterUtil.getParameterValue(WebContantUtil.LOGIN_USER_ID, dataMap);
			FieldDO field  = (FieldDO) ComApi.getHqlDao().getLastObjectByHql("from FieldDO where objectType = ? and extendClass = ?", objectType,  "com.dream.procedureSign.ProcedureSign");
			PagefieldDO pagefield = ComApi.getPageService().getPageField(pageId, field.getId());
			values.put("isReaded", pagefield.getIsReaded());
			values.put("isRequired", pagefield.getIsRequired());
			values.put("objectId", objectId);
			values.put("curUserId", loginUserId);
			values.put("curUserName", ConstantUtils.getUserNamesByIds(loginUserId));
			values.put("isExecute", "N");
			values.put("fieldColName", field.getColName());
			
			JSONArray procedureArray = new JSONArray();
			// With no objectId the template receives an empty array.
			if(StringUtils.isNotEmpty(objectId)) {
				List<TscStepDO> tscStepList = ComApi.getHqlDao().getAllByHql("from TscStepDO where objectId = ? order by orderNum", objectId);
				if(StringUtils.isNotEmpty(tscStepList)) {
					JSONObject jsonObject = null;
					for(TscStepDO step : tscStepList) {
						jsonObject = new JSONObject();
						jsonObject.put("id", step.getId());
						// Double quotes are encoded before the text goes into the JSON string
						// handed to the template.
						jsonObject.put("step", enCodeHtml(step.getStep()));
						jsonObject.put("expect", enCodeHtml(step.getExpect()));
						procedureArray.put(jsonObject);
					}
				}
			}
			
			values.put("tscStepList", procedureArray.toString());
			
			dataMap.put(field.getColName(), FreeMarkUtil.getHtmlFromClass(values, this.getClass().getName(), "ProcedureSign.ftl"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.prepare(dataMap);
	}
	
	/**
	 * Returns an empty string for empty input. Otherwise it replaces each double quote with the
	 * HTML entity &#34;, so a"b becomes a&#34;b.
	 */
	public static String enCodeHtml(String str){
		if(StringUtils.isEmpty(str)){
			return "";
		} else {
			return str.replaceAll("\"", "&#34;");
		}
	}
	
	public AopReturn after(AopData aopData){
		Map<String,Object> dataMap = aopData.getValues();
		String objectId = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_ID, dataMap);
		String addProcedureInfo = ParameterUtil.getParameterValue("addProcedureInfo", dataMap);
		String deleteProcedureId = ParameterUtil.getParameterValue("deleteProcedureId", dataMap);
		
		// Saving happens only when both the object id and the submitted step list are non-empty.
		if(StringUtils.isNotEmpty(objectId, addProcedureInfo)){
			// addProcedureInfo holds records separated by CONNECT_SIGN_2, each made of id, step
			// text and expected text separated by CONNECT_SIGN_3. split treats both separators as
			// regular expressions.
			String[] procedureInfoArr = addProcedureInfo.split(Constant.CONNECT_SIGN_2);
			String[] procedureInfo = null;
			TscStepDO tscStep = null;
			List<TscStepDO> tscStepList = new ArrayList<TscStepDO>();
			//不属于本用例的步骤 id 按新步骤保存
			List<String> stepIdList = ComApi.getHqlDao().getAllByHql("select id from TscStepDO where objectId = ?", objectId);
			for(int i = 0; i < procedureInfoArr.length; i++){
				tscStep = new TscStepDO();
				procedureInfo = procedureInfoArr[i].split(Constant.CONNECT_SIGN_3);
				if(procedureInfo != null && procedureInfo.length > 0){
					// A submitted id is reused for an update only if it is in stepIdList. A blank
					// id, or one not in that list, gets a fresh id and is inserted.
					if(StringUtils.isEmpty(procedureInfo[0]) || !stepIdList.contains(procedureInfo[0])){
						tscStep.setId(ConstantUtils.getID());
					} else {
						tscStep.setId(procedureInfo[0]);
					}
					// Missing step or expect parts leave those properties unset rather than
					// failing.
					if(procedureInfo.length > 1){
						tscStep.setStep(procedureInfo[1]);
					}
					if(procedureInfo.length > 2){
						tscStep.setExpect(procedureInfo[2]);
					}
					tscStep.setObjectId(objectId);
					// Order comes from position in the submission, so three records get orderNum
					// 1, 2 and 3 whatever their earlier order was.
					tscStep.setOrderNum(i + 1);
					tscStepList.add(tscStep);
				}
			}
			// One call writes both the updated and the newly created steps.
			ComApi.getHqlDao().saveOrUpdateObjectList(tscStepList);
		}
		
		// Deletion runs after the save and only touches steps of this objectId. deleteProcedureId
		// is a comma-separated id list bound as a collection to in(?).
		if(StringUtils.isNotEmpty(deleteProcedureId)) {
			ComApi.getHqlDao().executeByHql("delete from TscStepDO where objectId = ? and id in(?)", objectId, Arrays.asList(deleteProcedureId.split(",")));
		}
		return super.after(aopData);
	}
	
	/**
	 * ids is a comma-separated list of object ids, and every step of those objects is deleted.
	 * Empty input does nothing.
	 */
	public void delete(String ids) {
		if(StringUtils.isNotEmpty(ids)) {
			ComApi.getHqlDao().executeByHql("delete from TscStepDO where objectId in(?)", Arrays.asList(ids.split(",")));
		}
	}

}
