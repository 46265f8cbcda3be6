/* 平台替身：代替平台流程对象（变更、立项、整改单等）的公共字段 */
package com.dream.workflow.domain;

import com.dream.common.domain.BaseDO;

import javax.persistence.MappedSuperclass;
import lombok.Getter;
import lombok.Setter;

@MappedSuperclass
@Getter
@Setter
public abstract class BaseWorkflow extends BaseDO {
	private String name;
	private String projectId;
}
