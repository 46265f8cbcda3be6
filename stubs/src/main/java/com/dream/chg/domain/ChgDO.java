/* 平台替身：代替平台的变更实体，只含插件用到的字段 */
package com.dream.chg.domain;

import com.dream.workflow.domain.BaseWorkflow;
import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class ChgDO extends BaseWorkflow {
}
