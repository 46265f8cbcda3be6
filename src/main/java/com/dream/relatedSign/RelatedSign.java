/*
 * Shows, adds and removes relations (WorkflowEntityRltDO) between the current object and other
 * entity or workflow records. prepare finds the SIGN field bound to this class for the object type
 * and loads each relation where the object is either source or destination, newest first. It
 * describes each relation from the other end's side as a JSON string for RelatedSign.ftl, whose
 * output goes into dataMap under the field's column name. after, on save, inserts the submitted
 * relations with this object as source, deletes the listed ones, and writes operation records for
 * both. Both methods end by calling the base class.
 */
package com.dream.relatedSign;

import com.dream.common.config.Constant;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.ParameterUtil;
import com.dream.common.utils.RecordUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.domain.EntityDO;
import com.dream.field.domain.FieldDO;
import com.dream.platform.aop.impl.Aop;
import com.dream.platform.aop.util.FreeMarkUtil;
import com.dream.platform.aop.vo.AopData;
import com.dream.platform.aop.vo.AopReturn;
import com.dream.platform.api.ComApi;
import com.dream.platform.util.ExtendUtil;
import com.dream.system.domain.PagefieldDO;
import com.dream.workflow.domain.WorkflowDO;
import com.dream.workflow.domain.WorkflowEntityRltDO;
import com.dream.workflow.util.WebContantUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatedSign extends Aop {
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void prepare(Map<String, Object> dataMap) {
		// Exceptions are caught and printed, and super.prepare runs either way.
		try {
			Map values = new HashMap();
			values.put("preUrl", ExtendUtil.ContextPath);
			String objectType = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_TYPE, dataMap);
			String pageId = ParameterUtil.getParameterValue(WebContantUtil.PAGE_ID, dataMap);
			String objectId = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_ID, dataMap);
			String loginUserId = ParameterUtil.getParameterValue(WebContantUtil.LOGIN_USER_ID, dataMap);
			FieldDO field  = (FieldDO) ComApi.getHqlDao().getLastObjectByHql("from FieldDO where htmlType = 'SIGN' and objectType = ? and extendClass = ?", objectType,  "com.dream.relatedSign.RelatedSign");
			PagefieldDO pagefield = ComApi.getPageService().getPageField(pageId, field.getId());
			values.put("isReaded", pagefield.getIsReaded());
			values.put("isRequired", pagefield.getIsRequired());
			values.put("curUserId", loginUserId);
			values.put("curUserName", ConstantUtils.getUserNamesByIds(loginUserId));
			JSONArray relateArray = new JSONArray();
			if(StringUtils.isNotEmpty(objectId)){
				// The object can sit at either end of a relation, so both the src pair and the
				// dest pair are matched against the same id and type.
				List<WorkflowEntityRltDO> workflowEntityList = ComApi.getHqlDao().getAllByHql("from WorkflowEntityRltDO where (srcId = ? and srcType = ?) or (destId = ? and destType = ?) order by createdTime desc", objectId, objectType, objectId, objectType);
				if(StringUtils.isNotEmpty(workflowEntityList)){
					JSONObject jsonObject = null;
					String name = "";
					String destType = "";
					String destTypeName = "";
					String destId = "";
					WorkflowDO workflow = null;
					EntityDO entity = null;
					for(WorkflowEntityRltDO entityRlt : workflowEntityList){
						jsonObject = new JSONObject();
						jsonObject.put("id", entityRlt.getId());
						// When the object is the source, the destination is described, otherwise
						// the source is. The JSON keys stay destId and destType in both cases, so
						// the template always finds the other end under dest names.
						if(StringUtils.isEquals(objectId, entityRlt.getSrcId())){
							name = entityRlt.getDestName();
							destType = entityRlt.getDestType();
							destId = entityRlt.getDestId();
						} else {
							name = entityRlt.getSrcName();
							destType = entityRlt.getSrcType();
							destId = entityRlt.getSrcId();
						}
						jsonObject.put("name", name);
						// The display type name comes from the cached entity or workflow
						// definition, with its simple name preferred over its full name.
						if(StringUtils.isEntity(destType)){
							entity = ConstantUtils.getEntityByIdFromCache(destType);
							if(StringUtils.isNotEmpty(entity.getSimpleName())){
								destTypeName = entity.getSimpleName();
							} else {
								destTypeName = entity.getName();
							}
						} else if(StringUtils.isWorkflow(destType)){
							workflow = ConstantUtils.getWorkflowByIdFromCache(destType);
							if(StringUtils.isNotEmpty(workflow.getSimpleName())){
								destTypeName = workflow.getSimpleName();
							} else {
								destTypeName = workflow.getName();
							}
						}
						jsonObject.put("destId", destId);
						jsonObject.put("destType", destType);
						jsonObject.put("destTypeName", destTypeName);
						// The creator id is sent together with its resolved user names and a
						// formatted time string.
						jsonObject.put("creatId", entityRlt.getCreatorId());
						jsonObject.put("creatName", ConstantUtils.getUserNamesByIds(entityRlt.getCreatorId()));
						jsonObject.put("creatTime", DateUtils.getTimeStr(entityRlt.getCreatedTime()));
						relateArray.put(jsonObject);
					}
					
				}
			}
			values.put("workflowEntityList", relateArray.toString());
			
			dataMap.put(field.getColName(), FreeMarkUtil.getHtmlFromClass(values, this.getClass().getName(), "RelatedSign.ftl"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.prepare(dataMap);
	}
	
	public AopReturn after(AopData aopData){
		Map<String,Object> dataMap = aopData.getValues();
		String objectId = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_ID, dataMap);
		String objectType = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_TYPE, dataMap);
		String loginUserId = ParameterUtil.getParameterValue(WebContantUtil.LOGIN_USER_ID, dataMap);
		String addRelateInfo = ParameterUtil.getParameterValue("addRelateInfo", dataMap);
		String deleteRelateId = ParameterUtil.getParameterValue("deleteRelateId", dataMap);
		
		// Relations are added only when both objectId and addRelateInfo are non-empty.
		if(StringUtils.isNotEmpty(objectId, addRelateInfo)){
			// Each record, separated by CONNECT_SIGN_2, holds destination id, name and type split
			// by CONNECT_SIGN_3, in that order. Indexes 1 and 2 are read without a length check,
			// so every record must carry all three parts.
			String[] relateInfoArr = addRelateInfo.split(Constant.CONNECT_SIGN_2);
			String[] relateInfo = null;
			WorkflowEntityRltDO entityRlt = null;
			List<WorkflowEntityRltDO> entityRltList = new ArrayList<WorkflowEntityRltDO>();
			String destId = "";
			String destType = "";
			String destName = "";
			String relateObjectName = "";
			// The source name is read once from the table mapped for objectType and copied onto
			// every new relation.
			String srcName = (String) ComApi.getHqlDao().getObjectByHql("select name from " + StringUtils.getEntityName(objectType) + " where id = ?", objectId);
			// The creator comes from the Shiro session, while the operation records below use
			// loginUserId from dataMap. Every relation in one save shares curDate.
			String userId = ShiroUtils.getUserId();
			Date curDate = new Date();
			for(int i = 0; i < relateInfoArr.length; i++){			
				relateInfo = relateInfoArr[i].split(Constant.CONNECT_SIGN_3);
				destId = relateInfo[0];
				destName = relateInfo[1];
				destType = relateInfo[2];
				entityRlt = new WorkflowEntityRltDO();
				// Each submitted relation is inserted under a new id with this object as its
				// source.
				entityRlt.setId(ConstantUtils.getID());
				entityRlt.setSrcType(objectType);
				entityRlt.setSrcId(objectId);
				entityRlt.setDestType(destType);
				entityRlt.setDestId(destId);
				entityRlt.setType(WorkflowEntityRltDO.RELATE_TYPE_RELARE); 
				entityRlt.setSrcName(srcName);
				entityRlt.setDestName(destName);
				entityRlt.setCreatorId(userId);
				entityRlt.setCreatedTime(curDate);
				entityRltList.add(entityRlt);
				// Builds the comma-separated name list for the records, so destinations A and B
				// give "A, B".
				if(StringUtils.isEmpty(relateObjectName)){
					relateObjectName = entityRlt.getDestName();
				} else {
					relateObjectName += ", " + entityRlt.getDestName();
				}					
			}
			ComApi.getHqlDao().saveObjectList(entityRltList);
			// The additions are logged twice, once in the object's operation history and once in
			// the system log.
			RecordUtils.saveOperateRecord(objectId, objectType, "RELATEOBJECT", relateObjectName, loginUserId);
			RecordUtils.saveSystemOperateRecord(loginUserId, "RELATE", objectType, objectId,  relateObjectName, null);
		}
		
		if(StringUtils.isNotEmpty(deleteRelateId)) {
			//只取消本对象两端的关联
			String where = " where ((srcId = ? and srcType = ?) or (destId = ? and destType = ?)) and id in(?)";
			Object[] params = new Object[] {objectId, objectType, objectId, objectType, Arrays.asList(deleteRelateId.split(","))};
			// Names are fetched before the delete because the rows are gone afterwards. They feed
			// the cancel records as a comma-separated list.
			List<String> nameList = ComApi.getHqlDao().getAllByHql("select destName from WorkflowEntityRltDO" + where, params);
			ComApi.getHqlDao().executeByHql("delete from WorkflowEntityRltDO" + where, params);
			RecordUtils.saveOperateRecord(objectId, objectType, "CANCELRELATE", StringUtils.getStringFromList(nameList, ", "), loginUserId);
			RecordUtils.saveSystemOperateRecord(loginUserId, "CANCELRELATE", objectType, objectId,  StringUtils.getStringFromList(nameList, ", "), null);
		}
		return super.after(aopData);
	}

}
