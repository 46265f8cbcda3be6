/* 平台替身：代替平台的标段设置要素实体，只含插件用到的字段 */
package com.dream.rew.domain;

import com.dream.common.domain.BaseDO;
import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class RewElementDO extends BaseDO {
	private String name;
	private String categoryId;
	private String pointId;
}
