/* 平台替身：代替平台的项目阶段实体，只含插件用到的字段 */
package com.dream.pjt.domain;

import com.dream.common.domain.BaseDO;
import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class PjtPhaseDO extends BaseDO {
	private String name;
	private String objectId;
	private String objectType;
	private String isTemplate;
}
