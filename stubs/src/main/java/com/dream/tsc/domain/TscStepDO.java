/* 平台替身：代替平台的测试用例步骤实体，只含插件用到的字段 */
package com.dream.tsc.domain;

import com.dream.common.domain.BaseDO;
import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class TscStepDO extends BaseDO {
	private String objectId;
	private String step;
	private String expect;
}
