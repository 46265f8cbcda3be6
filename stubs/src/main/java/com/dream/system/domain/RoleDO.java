/* 平台替身：代替平台的角色实体，只含插件用到的字段 */
package com.dream.system.domain;

import com.dream.common.domain.BaseDO;
import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class RoleDO extends BaseDO {
	private String roleName;
	private String objectType;
	private String objectId;
}
