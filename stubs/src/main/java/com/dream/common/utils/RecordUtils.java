/* 平台替身：代替平台的操作记录，每次保存一行记录 */
package com.dream.common.utils;

import com.dream.common.domain.OperateRecordDO;
import com.dream.common.domain.SystemOperateRecordDO;
import com.dream.platform.api.ComApi;

import java.util.Date;

public class RecordUtils {

	public static void saveOperateRecord(String objectId, String objectType, String code, String content, String userId, String... params) {
		OperateRecordDO record = new OperateRecordDO();
		record.setId(ConstantUtils.getID());
		record.setObjectId(objectId);
		record.setObjectType(objectType);
		record.setCode(code);
		record.setContent(content);
		record.setCreatorId(userId);
		record.setCreatedTime(new Date());
		ComApi.getHqlDao().saveObject(record);
	}

	public static void saveSystemOperateRecord(String userId, String code, String objectType, String objectId, String content, String remark) {
		SystemOperateRecordDO record = new SystemOperateRecordDO();
		record.setId(ConstantUtils.getID());
		record.setCode(code);
		record.setObjectType(objectType);
		record.setObjectId(objectId);
		record.setContent(content);
		record.setRemark(remark);
		record.setCreatorId(userId);
		record.setCreatedTime(new Date());
		ComApi.getHqlDao().saveObject(record);
	}
}
