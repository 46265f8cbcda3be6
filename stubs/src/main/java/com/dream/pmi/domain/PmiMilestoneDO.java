/* 平台替身：代替平台的立项里程碑实体，只含插件用到的字段 */
package com.dream.pmi.domain;

import com.dream.common.domain.BaseDO;
import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

import java.util.Date;

@Entity
@Getter
@Setter
public class PmiMilestoneDO extends BaseDO {
	private String name;
	private String objectId;
	private String mileId;
	private String phaseId;
	private Date planEndDate;
	private Date realEndDate;
	private String remark;
	private String isShowPhase;
}
