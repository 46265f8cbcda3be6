/* 平台替身：代替平台的任务实体，只含插件用到的字段 */
package com.dream.task.domain;

import com.dream.common.domain.BaseDO;
import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class TskDO extends BaseDO {
	private String projectId;
	private String milestoneId;
}
