/*
 * Renders and saves a form field in which users record a check result and a detail note for each
 * element of a rectification record. prepare finds the SIGN field whose extendClass is this class
 * and builds a model with the page-field flags, the user, the valid check result types as JSON,
 * and the element rows from getRewElementData. It then renders RewElementSign.ftl into data.
 * getRewElementData groups elements by category and attaches either the current user's own answers
 * (edit mode) or an HTML summary of every user's answers (read mode, when isReaded is the valid
 * flag). after replaces the current user's stored answers for the object with the submitted
 * elementInfo array.
 */
package com.dream.rewElementSign;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.dao.HqlDao;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.ParameterUtil;
import com.dream.common.utils.ShiroUtils;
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
import com.dream.rew.domain.RewCheckResultDO;
import com.dream.rew.domain.RewDO;
import com.dream.rew.domain.RewElementResultRltDO;
import com.dream.system.domain.PagefieldDO;
import com.dream.workflow.util.WebContantUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the platform Aop hook: prepare runs before the page is shown and after runs on save, and
 * both end by calling the parent implementation.
 */
public class RewElementSign extends Aop {
	public void prepare(Map<String, Object> data) {
    	// Any exception here is printed and swallowed, so the page still loads without this
    	// field's HTML, and super.prepare still runs.
    	try {
    		Map<String, Object> dataMap = new HashMap<String, Object>();
    		dataMap.put("preUrl", ExtendUtil.ContextPath);
    		
    		String objectType = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_TYPE, data);
    		String pageId = ParameterUtil.getParameterValue(WebContantUtil.PAGE_ID, data);
    		String objectId = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_ID, data);
    		String loginUserId = ParameterUtil.getParameterValue(WebContantUtil.LOGIN_USER_ID, data);
    		// 标段icon表格的项目id和标段id，如果为空，则查询其他表
    		String projectId = ParameterUtil.getParameterValue("projectId", data);
    		String pointId = ParameterUtil.getParameterValue("pointId", data);

    		// 获取当前字段
    		FieldDO field = (FieldDO)ComApi.getHqlDao().getLastObjectByHql("from FieldDO where htmlType = 'SIGN' and objectType = ? and extendClass = ?", new Object[] { objectType, RewElementSign.class.getName() });
    		
    		// 获取pageField
    		PagefieldDO pagefield = ComApi.getPageService().getPageField(pageId, field.getId());
    		dataMap.put("isReaded", pagefield.getIsReaded());
    		dataMap.put("isRequired", pagefield.getIsRequired());
    		
    		// 当前用户信息
    		dataMap.put("curUserId", loginUserId);
    		dataMap.put("curUserName", ConstantUtils.getUserNamesByIds(loginUserId));
    		
    		// 获取projectId和pointId
    		if ((StringUtils.isEmpty(projectId) || StringUtils.isEmpty(pointId)) && StringUtils.isNotEmpty(objectId)) {
    			RewDO rew = (RewDO)ComApi.getHqlDao().getObject(RewDO.class, objectId);
    			if (rew != null) {
    				if (StringUtils.isEmpty(projectId)) {
    					projectId = rew.getProjectId();
    				}
    				if (StringUtils.isEmpty(pointId)) {
    					pointId = rew.getPointId();
    				}
    			}
    		}
    		
    		// The template receives only id and name per check result type; with no rows it gets
    		// an empty string instead of "[]".
    		List<RewCheckResultDO> checkResultList = DaoConstant.getDao().getAllByHql("from RewCheckResultDO r where r.isValid = 'Y' and r.status = 'RN' order by orderNum");
    		String checkResultInfo = "";
    		// ----------------- 获取检查结果类型结果集
    		if (StringUtils.isNotEmpty(checkResultList)) {
    			JSONArray jsonArray = new JSONArray();
    			JSONObject jsonObject = null;
    			for (RewCheckResultDO checkResult : checkResultList) {
    				jsonObject = new JSONObject();
    				jsonObject.put("id", checkResult.getId());
    				jsonObject.put("name", checkResult.getName());
    				jsonArray.addItem(jsonObject);
    			}
    			checkResultInfo = jsonArray.toString();
    		}
    		// ----------------- 获取检查结果类型结果集
    		
    		dataMap.put("checkResultList", checkResultInfo);
    		
    		// ----------------- 获取整改单的标段设置要素，根据用户分配的角色
    		String rewElementData = getRewElementData(objectId, projectId, pointId, loginUserId, pagefield.getIsReaded());
    		// ----------------- 获取整改单的标段设置要素，根据用户分配的角色
    		
    		dataMap.put("rewElementData", rewElementData);
    		dataMap.put("fieldName", field.getColName());
    		
    		// The rendered HTML is stored in data under the field's column name, the same key the
    		// template receives as fieldName.
    		data.put(field.getColName(), FreeMarkUtil.getHtmlFromClass(dataMap, this.getClass().getName(), "RewElementSign.ftl"));
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	super.prepare(data);
    }
	
	@SuppressWarnings("unchecked")
	public String getRewElementData(String objectId, String projectId, String pointId, String userId, String isReaded) throws Exception {
		// 获取整改单的标段设置要素，根据用户分配的角色
		if (StringUtils.isEmpty(pointId)) {
			return "";
		}
		
		List<Object> paramList = new ArrayList<Object>();
		HqlDao hqlDao = DaoConstant.getDao();
		// -------------- 整改单设置要素
		StringBuffer sb = new StringBuffer();
		sb.append("select r.id, r.name, r.categoryId, c.name as categoryName from RewElementDO r, RewCategoryDO c where r.categoryId = c.id and r.isValid = 'Y' and r.status = 'RN' and r.pointId = ?");
		paramList.add(pointId);
		// The role filter applies only in edit mode when a project is known. An element stays if
		// its category has no pjtRole, or if that role name belongs to a role of this project that
		// the user holds. Read mode lists every valid element of the point.
		if (!Constant.VALID_Y.equals(isReaded) && StringUtils.isNotEmpty(projectId)) {
			sb.append(" and (" +
					StringUtils.getEmptyConditionForSQL("c.pjtRole") +  // 要素分组中的角色可以为空，为空则任何人能够操作视为要素分配角色
					" or c.pjtRole in(" +
					"select ro.roleName from RoleDO ro where ro.objectId = ? and exists(" +
					"select 1 from UserRoleDO ur where ur.roleId = ro.id and ur.userId = ?" +
					")))");
			paramList.add(projectId);
			paramList.add(userId);
		}
		// Ordering by category first keeps each category's rows adjacent, which the rowSpan merge
		// below depends on.
		sb.append(" order by c.orderNum, r.orderNum");
		List<Object[]> elementList = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
		String elementInfo = "";
		
		// -------------- 获取检查结果类型结果集
		List<RewCheckResultDO> checkResultList = hqlDao.getAllByHql("from RewCheckResultDO r where r.isValid = 'Y' and r.status = 'RN' order by orderNum");
		Map<String, String> checkResultMap = new HashMap<String, String>();
		if (StringUtils.isNotEmpty(checkResultList)) {
			for (RewCheckResultDO checkResult : checkResultList) {
				checkResultMap.put(checkResult.getId(), checkResult.getName());
			}
		}
		// -------------- 获取检查结果类型结果集

		// -------------- 整改单结果集
		sb.setLength(0);
		paramList.clear();
		sb.append("from RewElementResultRltDO where isValid = 'Y' and objectId = ?");
		paramList.add(objectId);
		// In edit mode only the current user's own rows are loaded, so the form shows that user's
		// previous answers.
		if (!Constant.VALID_Y.equals(isReaded)) {
			/**
			 * 只查询当前用户填写的结果和详细info
			 */
			sb.append(" and creatorId = ?");
			paramList.add(userId);
		}
		// Newest rows come first, so in read mode each element's HTML blocks are appended newest
		// to oldest.
		sb.append(" order by modifyTime desc");
		List<RewElementResultRltDO> elementResultList = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
		Map<String, String> resultMap = new HashMap<String, String>();
		Map<String, String> detailMap = new HashMap<String, String>();
		if (StringUtils.isNotEmpty(checkResultList)) {
			String result = "";
        	for (RewElementResultRltDO resultRlt : elementResultList) {
        		// In edit mode resultMap maps an element to a result id and detailMap to the
        		// HTML-encoded detail. In read mode resultMap accumulates HTML blocks and
        		// detailMap stays empty.
        		if (!Constant.VALID_Y.equals(isReaded)) {
        			resultMap.put(resultRlt.getElementId(), resultRlt.getResultId());
        			detailMap.put(resultRlt.getElementId(), StringUtils.enCodeHtml(resultRlt.getDetail()));
        		} else {
                	result = resultMap.get(resultRlt.getElementId());
                	if (StringUtils.isEmpty(result)) {
                		result = "";
                	}
                	String userLinks = ConstantUtils.getUserNamesByIds(resultRlt.getCreatorId());
                	String checkResult = checkResultMap.get(resultRlt.getResultId());
                	if (StringUtils.isNotEmpty(userLinks, checkResult)) {
	                	String resultInfo = "<div class='resultRow'>";
	                	resultInfo += "<div class='checkUser'>检查人：" + userLinks + "</div>";
	     		    	resultInfo += "<div class='result'>检查结果：<span class='red'>" 
	     		    			+ (StringUtils.isNotEmpty(checkResult) ? checkResult : "")
	     		    			+ "</span></div>";
	     		    	resultInfo += "<div class='checkDetail'>详细意见：<span class='detailContent'>" + StringUtils.enCodeHtml(resultRlt.getDetail()) + "</span></div>";
	     		    	resultInfo += "</div>";
	     		    	// The block is appended to the element's earlier blocks, with each single
	     		    	// quote replaced by the token #@#.
	     		    	result += resultInfo.replaceAll("'", "#@#");
                	}
	     		    // The map is updated even when no block was added, so it keeps the text
	     		    // gathered so far, or "" for a first row.
	     		    resultMap.put(resultRlt.getElementId(), result);
        		}
        	}
		}
		// -------------- 整改单结果集
		Map<String, Integer> rowSpanMap = new HashMap<String, Integer>();
		if (StringUtils.isNotEmpty(elementList)) {
			// ---------- 遍历组装要素数据
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObj = null;
			
			// 获取rowspan
			for (Object[] obj : elementList) {
				String categoryId = String.valueOf(obj[2]);
				if (rowSpanMap.containsKey(categoryId)) {
					rowSpanMap.put(categoryId, rowSpanMap.get(categoryId) + 1);
				} else {
					rowSpanMap.put(categoryId, 1);
				}
			}
			
			String categoryId = "", elementId = "", resultId = "", detail = "";
			for (Object[] obj : elementList) {
				jsonObj = new JSONObject();
				elementId = String.valueOf(obj[0]);
				categoryId = String.valueOf(obj[2]);
				jsonObj.put("id", String.valueOf(obj[0]));
				jsonObj.put("name", String.valueOf(obj[1]));
				jsonObj.put("categoryId", categoryId);
				
				// The first row of a category takes its name and count, then removes the key, so
				// later rows of that category get an empty name and rowSpan 0. With the example
				// above, A1 has rowSpan 2, A2 has 0 and B1 has 1.
				if (rowSpanMap.containsKey(categoryId)) {
					jsonObj.put("categoryName", String.valueOf(obj[3]));
					jsonObj.put("rowSpan", rowSpanMap.get(categoryId));
					rowSpanMap.remove(categoryId);
				} else {
					jsonObj.put("categoryName", "");
					jsonObj.put("rowSpan", 0);
				}
				
				// The value is a result id in edit mode and the accumulated HTML in read mode;
				// elements without an entry get "".
				resultId = StringUtils.isNotEmpty(resultMap.get(elementId)) ? resultMap.get(elementId) : "";
				detail = StringUtils.isNotEmpty(detailMap.get(elementId)) ? detailMap.get(elementId) : "";
				jsonObj.put("result", resultId);
				jsonObj.put("detail", detail);
				jsonArray.put(jsonObj);
			}
			
			elementInfo = jsonArray.toString();
			// ---------- 遍历组装要素数据
		}
		return elementInfo;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public AopReturn after(AopData data) {
	    try {
	    	Map<String, Object> dataMap = data.getValues();
	    	String objectId = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_ID, dataMap);
	    	// 要素检查结果信息
	    	String elementInfo = ParameterUtil.getParameterValue("elementInfo", dataMap);
	    	HqlDao dao = DaoConstant.getDao();
	    	if (StringUtils.isNotEmpty(objectId, elementInfo)) {
	    		String userId = ShiroUtils.getUserId();
		    	// --------- 清除当前对象下当前用户的数据
	    		dao.executeByHql("delete from RewElementResultRltDO where objectId = ? and creatorId = ?", new Object[] {objectId, userId});
	    		JSONArray elementResultArray = new JSONArray(elementInfo);
	    		JSONObject elementObj = null;
	    		// 写入数据库
	    		RewElementResultRltDO result = null;
	    		List<RewElementResultRltDO> resultRltList = new ArrayList<RewElementResultRltDO>();
	    		// All rows from one save share a single timestamp for both their created and
	    		// modified times.
	    		Date curDate = new Date();
	    		// Each array item must supply elementId, resultId and detail, and every new row
	    		// gets a fresh id from ConstantUtils.getID.
	    		for (int i = 0; i < elementResultArray.length(); i ++) {
	    			elementObj = elementResultArray.getJSONObject(i);
	    			result = new RewElementResultRltDO();
	    			result.setId(ConstantUtils.getID());
	    			result.setObjectId(objectId);
	    			result.setElementId(elementObj.getString("elementId"));
	    			result.setResultId(elementObj.getString("resultId"));
	    			result.setDetail(elementObj.getString("detail"));
	    			result.setCreatorId(userId);
	    			result.setCreatedTime(curDate);
	    			result.setModifyId(userId);
	    			result.setModifyTime(curDate);
	    			resultRltList.add(result);
	    		}
	    		ComApi.getHqlDao().saveObjectList(resultRltList);
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	// 保存失败交给平台，整个保存回滚
	    	throw new RuntimeException(e);
	    }
	    return super.after(data);
	}
}
