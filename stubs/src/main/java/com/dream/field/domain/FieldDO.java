/* 平台替身：代替平台的表单扩展字段实体，只含插件用到的字段 */
package com.dream.field.domain;

import com.dream.common.domain.BaseDO;
import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class FieldDO extends BaseDO {
	private String objectType;
	private String htmlType;
	private String extendClass;
	private String colName;
}
