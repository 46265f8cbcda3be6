/*
 * Renders a role-member picker for a project's sign field and stores the chosen members after the
 * form is saved. prepare finds the SIGN field bound to this class for the object type and reads
 * its read-only and required flags from the page. It resolves the type id and gets a JSON list of
 * roles and users from getRoleMemberList, then renders RoleMemberSign.ftl into the request map.
 * after replaces the object's PmiRoleMemberDO rows with those posted in roleMemberInfo.
 */
package com.dream.roleMemberSign;

import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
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
import com.dream.pmi.domain.PmiDO;
import com.dream.pmi.domain.PmiRoleMemberDO;
import com.dream.system.domain.PagefieldDO;
import com.dream.system.domain.UserRoleDO;
import com.dream.workflow.util.WebContantUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoleMemberSign extends Aop{

	@Override
	@SuppressWarnings("unchecked")
	public void prepare(Map<String, Object> map) {
		try{
			Map<String, Object> dataMap = new HashMap<String,Object>();
			dataMap.put("preUrl", ExtendUtil.ContextPath);
			String objectType = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_TYPE, map);
			String pageId = ParameterUtil.getParameterValue(WebContantUtil.PAGE_ID, map);
			String objectId = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_ID, map);
			String loginUserId = ParameterUtil.getParameterValue(WebContantUtil.LOGIN_USER_ID, map);
			String typeId = ParameterUtil.getParameterValue("typeId", map);
			// The field is matched by this class's fully qualified name, so renaming or moving the
			// class stops the stored extendClass from matching.
			FieldDO field = (FieldDO)ComApi.getHqlDao().getLastObjectByHql("from FieldDO where htmlType = 'SIGN' and objectType = ? and extendClass = ?", objectType,"com.dream.roleMemberSign.RoleMemberSign");
			PagefieldDO pagefield = ComApi.getPageService().getPageField(pageId,field.getId());
			dataMap.put("isReaded", pagefield.getIsReaded());
			dataMap.put("isRequired", pagefield.getIsRequired());
			dataMap.put("curUserId", loginUserId);
			dataMap.put("curUserName", ConstantUtils.getUserNamesByIds(loginUserId));
			
			// If the project is not found either, typeId stays empty and the role lookup runs with
			// that empty value.
			if(StringUtils.isEmpty(typeId)){
				//如果没有typeId是编辑，则查询项目中的typeId
				PmiDO pmi = (PmiDO)ComApi.getHqlDao().getObject(PmiDO.class, objectId);
				if(pmi != null){
					typeId = pmi.getTypeId();
				}
			}
			
			String roleMemberStr = this.getRoleMemberList(typeId, objectId);
			dataMap.put("roleMemberStr", roleMemberStr);
			dataMap.put("fieldName", field.getColName());
			
			// The html goes back into the incoming map under the field's column name; this is the
			// method's only output.
			map.put(field.getColName(), FreeMarkUtil.getHtmlFromClass(dataMap, this.getClass().getName(), "RoleMemberSign.ftl"));
		} catch (Exception e) {
			// Failures are only printed, so the form still renders but has no html for this field.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a JSON array with one object per role in the type's role tree: roleId, roleName,
	 * pad, userIds and userNames. It returns an empty string when the tree is empty.
	 */
	public String getRoleMemberList(String typeId,String objectId) throws Exception{
		List<Tree<Select>> roleTreeList = ComApi.getRoleService().getPreRoleListList("TYPE", typeId, null, null, null);
		List<PmiRoleMemberDO> pmiRoleMemberList = ComApi.getHqlDao().getAllByHql("from PmiRoleMemberDO where objectId = ? and isValid = 'Y'", objectId);
		Map<String, String> roleMemberMap = new HashMap<String,String>();
		//如果有记录，则加载表中数据，没有记录则查询关联流程中角色的用户集合，放到roleMemberMap中进行解析
		if(StringUtils.isNotEmpty(pmiRoleMemberList)){
			for(PmiRoleMemberDO roleMember:pmiRoleMemberList){
				roleMemberMap.put(roleMember.getRoleId(), roleMember.getUserIds());
			}
		}else if(StringUtils.isNotEmpty(roleTreeList)){
			//根据项目的typeId类型加载所有流程的角色
			String roleIds = "";
			// Joins the tree ids with commas, for example roles A and B become "A,B", before
			// formatIds prepares them for the in clause.
			for(Tree tree:roleTreeList){
				if(StringUtils.isNotEmpty(roleIds)){
					roleIds+=",";
				}
				roleIds+=tree.getId();
			}
			List<UserRoleDO> userRoleList = ComApi.getHqlDao().getAllByHql("from UserRoleDO where roleId in("+StringUtils.formatIds(roleIds)+")");
			if(StringUtils.isNotEmpty(userRoleList)){
				for(UserRoleDO userRole:userRoleList){
					// Users of the same role are appended, for example role R with users u1 and
					// then u2 maps to "u1,u2".
					if(roleMemberMap.containsKey(userRole.getRoleId())){
						roleMemberMap.put(userRole.getRoleId(), roleMemberMap.get(userRole.getRoleId())+","+userRole.getUserId());
					}else{
						roleMemberMap.put(userRole.getRoleId(), userRole.getUserId());
					}
				}
			}
		}
		String roleMemberStr = "";
		JSONArray jsonArray = new JSONArray();
		if(StringUtils.isNotEmpty(roleTreeList)){
			JSONObject jsonObj=null;
			String userIds = "";
			for(Tree tree:roleTreeList){
				// A role with no entry in the map gets null userIds.
				userIds = roleMemberMap.get(tree.getId());
				jsonObj = new JSONObject();
				jsonObj.put("roleId", tree.getId());
				jsonObj.put("roleName", tree.getName());
				jsonObj.put("pad", tree.getPad());
				jsonObj.put("userIds", userIds);
				jsonObj.put("userNames", ConstantUtils.getUserNamesByIds(userIds));
				jsonArray.addItem(jsonObj);
			}
			roleMemberStr = jsonArray.toString();
		}
		return roleMemberStr;
	}
	
	@Override
	public AopReturn after(AopData data){
		try{
			Map<String, Object> dataMap = data.getValues();
			String objectId = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_ID, dataMap);
			String roleMemberInfo = ParameterUtil.getParameterValue("roleMemberInfo", dataMap);
			HqlDao hqlDao = ComApi.getHqlDao();
			// When roleMemberInfo is empty, the existing rows are left untouched.
			if(StringUtils.isNotEmpty(roleMemberInfo)){
				//拼装新数据，入库
				hqlDao.executeByHql("delete from PmiRoleMemberDO where objectId = ?", objectId);
				JSONArray jsonArray = new JSONArray(roleMemberInfo);
				JSONObject jsonObject = null;
				PmiRoleMemberDO pmiRoleMember = null;
				List<PmiRoleMemberDO> pmiRoleMemberList = new ArrayList<PmiRoleMemberDO>();
				for(int i=0;i<jsonArray.length();i++){
					jsonObject = jsonArray.getJSONObject(i);
					pmiRoleMember = new PmiRoleMemberDO();
					pmiRoleMember.setId(ConstantUtils.getID());
					pmiRoleMember.setObjectId(objectId);
					pmiRoleMember.setRoleId(jsonObject.getString("roleId"));
					pmiRoleMember.setUserIds(jsonObject.getString("userIds"));
					pmiRoleMember.setIsValid(Constant.VALID_Y);
					pmiRoleMemberList.add(pmiRoleMember);
				}
				hqlDao.saveObjectList(pmiRoleMemberList);
			}
		}catch (Exception e) {
			e.printStackTrace();
			// 保存失败交给平台，整个保存回滚
			throw new RuntimeException(e);
		}
		// The superclass result is reached only when the save succeeds or there is nothing to
		// save.
		return super.after(data);
	}
	
}
