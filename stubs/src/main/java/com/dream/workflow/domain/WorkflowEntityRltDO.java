/* 平台替身：代替平台的对象关联实体，只含插件用到的字段 */
package com.dream.workflow.domain;

import com.dream.common.domain.BaseDO;
import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class WorkflowEntityRltDO extends BaseDO {
	/** 关联类型：关联 */
	public static final String RELATE_TYPE_RELARE = "RELATE";

	private String srcType;
	private String srcId;
	private String srcName;
	private String destType;
	private String destId;
	private String destName;
	private String type;
}
