/* 平台替身：代替平台的 DAO 入口，与 ComApi 共用一个实例 */
package com.dream.common.config;

import com.dream.common.dao.HqlDao;
import com.dream.platform.api.ComApi;

public class DaoConstant {

	public static HqlDao getDao() {
		return ComApi.getHqlDao();
	}
}
