/* 平台替身：代替平台的项目立项实体，只含插件用到的字段 */
package com.dream.pmi.domain;

import com.dream.workflow.domain.BaseWorkflow;
import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class PmiDO extends BaseWorkflow {
	private String typeId;
	private String planIds;
}
