/* 平台替身：代替平台的计划模板实体，只含插件用到的字段 */
package com.dream.pjt.domain;

import com.dream.common.domain.BaseDO;
import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class PlanDO extends BaseDO {
	private String name;
	private String isTemplate;
}
