/* 平台替身：代替平台的常用数据工具（平台从缓存取，这里直接查库） */
package com.dream.common.utils;

import com.dream.entity.domain.EntityDO;
import com.dream.pjt.domain.PjtPhaseDO;
import com.dream.platform.api.ComApi;
import com.dream.system.domain.UserDO;
import com.dream.workflow.domain.WorkflowDO;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ConstantUtils {

	public static String getID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 逗号分隔的用户 id 对应的用户名，以逗号连接 */
	public static String getUserNamesByIds(String ids) {
		List<String> nameList = new ArrayList<String>();
		if (StringUtils.isNotEmpty(ids)) {
			for (String id : ids.split(",")) {
				UserDO user = (UserDO) ComApi.getHqlDao().getObject(UserDO.class, id);
				if (user != null) {
					nameList.add(user.getName());
				}
			}
		}
		return String.join(",", nameList);
	}

	public static PjtPhaseDO getPjtPhaseCacheMap(String phaseId, String objectId, String objectType) {
		return (PjtPhaseDO) ComApi.getHqlDao().getObjectByHql("from PjtPhaseDO where id = ? and objectId = ? and objectType = ?", phaseId, objectId, objectType);
	}

	public static EntityDO getEntityByIdFromCache(String id) {
		return (EntityDO) ComApi.getHqlDao().getObject(EntityDO.class, id);
	}

	public static WorkflowDO getWorkflowByIdFromCache(String id) {
		return (WorkflowDO) ComApi.getHqlDao().getObject(WorkflowDO.class, id);
	}
}
