/* 平台替身：代替平台的变更里程碑实体，只含插件用到的字段 */
package com.dream.chg.domain;

import com.dream.common.domain.BaseDO;
import javax.persistence.Entity;
import javax.persistence.Lob;
import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class ChgMilestoneDO extends BaseDO {
	private String objectId;
	private String projectId;
	@Lob
	private String mileInfo;
	private String isShowPhase;
}
