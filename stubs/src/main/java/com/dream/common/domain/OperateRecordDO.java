/* 平台替身：代替平台的对象操作记录实体，只含插件用到的字段 */
package com.dream.common.domain;

import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class OperateRecordDO extends BaseDO {
	private String objectId;
	private String objectType;
	private String code;
	private String content;
}
