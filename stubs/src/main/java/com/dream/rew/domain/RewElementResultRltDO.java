/* 平台替身：代替平台的要素检查结果实体，只含插件用到的字段 */
package com.dream.rew.domain;

import com.dream.common.domain.BaseDO;
import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class RewElementResultRltDO extends BaseDO {
	private String objectId;
	private String elementId;
	private String resultId;
	private String detail;
}
