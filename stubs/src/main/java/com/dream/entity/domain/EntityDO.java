/* 平台替身：代替平台的实体实体，只含插件用到的字段 */
package com.dream.entity.domain;

import com.dream.common.domain.BaseDO;
import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class EntityDO extends BaseDO {
	private String name;
	private String simpleName;
}
