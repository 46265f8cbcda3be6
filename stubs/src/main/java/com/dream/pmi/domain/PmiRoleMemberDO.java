/* 平台替身：代替平台的立项角色成员实体，只含插件用到的字段 */
package com.dream.pmi.domain;

import com.dream.common.domain.BaseDO;
import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class PmiRoleMemberDO extends BaseDO {
	private String objectId;
	private String roleId;
	private String userIds;
}
