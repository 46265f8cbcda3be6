/* 平台替身：代替平台的页面字段布局实体，只含插件用到的字段 */
package com.dream.system.domain;

import com.dream.common.domain.BaseDO;
import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class PagefieldDO extends BaseDO {
	private String pageId;
	private String fieldId;
	private String isReaded;
	private String isRequired;
}
