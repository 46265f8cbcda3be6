/* 平台替身：代替平台对扩展字段开放的接口，只含插件调用的服务 */
package com.dream.platform.api;

import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.StringUtils;
import com.dream.pjt.domain.MstNodeDO;
import com.dream.pjt.domain.PjtPhaseDO;
import com.dream.system.domain.PagefieldDO;
import com.dream.system.domain.RoleDO;

import java.util.ArrayList;
import java.util.List;

public class ComApi {
	private static HqlDao hqlDao;

	public static synchronized HqlDao getHqlDao() {
		if (hqlDao == null) {
			hqlDao = new HqlDao();
		}
		return hqlDao;
	}

	public static PageService getPageService() {
		return new PageService();
	}

	public static AttachmentService getAttachmentService() {
		return new AttachmentService();
	}

	public static TypeService getTypeService() {
		return new TypeService();
	}

	public static RoleService getRoleService() {
		return new RoleService();
	}

	public static class PageService {
		/** 页面上该字段的布局 */
		public PagefieldDO getPageField(String pageId, String fieldId) {
			return (PagefieldDO) getHqlDao().getObjectByHql("from PagefieldDO where pageId = ? and fieldId = ?", pageId, fieldId);
		}
	}

	public static class AttachmentService {
		/** 删除对象的这些附件，ids 以逗号分隔 */
		public void remove(String ids, String objectId) {
			getHqlDao().executeByHql("delete from AttachmentDO where objectId = ? and id in(" + StringUtils.formatIds(ids) + ")", objectId);
		}
	}

	public static class TypeService {
		/** 类型的模板里程碑节点，阶段名取自类型的阶段 */
		@SuppressWarnings("unchecked")
		public List<MstNodeDO> getMileNodeList(String typeId, String isValid, Object condition) {
			List<MstNodeDO> mstNodeList = getHqlDao().getAllByHql("from MstNodeDO where isTemplete = 'Y' and projectId = ? and isValid = ? order by orderNum", typeId, isValid);
			for (MstNodeDO mstNode : mstNodeList) {
				if (StringUtils.isNotEmpty(mstNode.getPhaseId())) {
					PjtPhaseDO phase = ConstantUtils.getPjtPhaseCacheMap(mstNode.getPhaseId(), typeId, "TYPE");
					if (phase != null) {
						mstNode.setPhaseName(phase.getName());
					}
				}
			}
			return mstNodeList;
		}
	}

	public static class RoleService {
		/** 对象的角色，作为树节点返回 */
		@SuppressWarnings("unchecked")
		public List<Tree<Select>> getPreRoleListList(String objectType, String objectId, Object... conditions) {
			List<RoleDO> roleList = getHqlDao().getAllByHql("from RoleDO where objectType = ? and objectId = ? order by orderNum", objectType, objectId);
			List<Tree<Select>> treeList = new ArrayList<Tree<Select>>();
			for (RoleDO role : roleList) {
				treeList.add(new Tree<Select>(role.getId(), role.getRoleName(), 0));
			}
			return treeList;
		}
	}
}
