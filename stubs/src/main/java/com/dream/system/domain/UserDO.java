/* 平台替身：代替平台的用户实体，只含插件用到的字段 */
package com.dream.system.domain;

import com.dream.common.domain.BaseDO;
import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class UserDO extends BaseDO {
	private String name;
}
