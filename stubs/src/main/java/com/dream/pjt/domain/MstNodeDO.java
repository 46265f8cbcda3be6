/* 平台替身：代替平台的里程碑节点实体，只含插件用到的字段 */
package com.dream.pjt.domain;

import com.dream.common.domain.BaseDO;
import javax.persistence.Entity;
import javax.persistence.Transient;
import lombok.Getter;
import lombok.Setter;

import java.util.Date;

@Entity
@Getter
@Setter
public class MstNodeDO extends BaseDO {
	private String name;
	private String projectId;
	private String mileId;
	private String phaseId;
	private Date planEndDate;
	private Date realEndDate;
	private String remark;
	private String isTemplete;
	@Transient
	private String phaseName;
	@Transient
	private String statusName;
	@Transient
	private String width;
	@Transient
	private Integer rowspan;
}
