/* 平台替身：代替平台的整改单实体，只含插件用到的字段 */
package com.dream.rew.domain;

import com.dream.workflow.domain.BaseWorkflow;
import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class RewDO extends BaseWorkflow {
	private String pointId;
}
