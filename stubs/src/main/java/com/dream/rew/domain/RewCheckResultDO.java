/* 平台替身：代替平台的检查结果类型实体，只含插件用到的字段 */
package com.dream.rew.domain;

import com.dream.common.domain.BaseDO;
import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class RewCheckResultDO extends BaseDO {
	private String name;
}
