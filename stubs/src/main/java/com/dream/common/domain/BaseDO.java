/* 平台替身：代替平台实体共有的字段（主键由调用方赋值） */
package com.dream.common.domain;

import com.dream.common.config.Constant;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import lombok.Getter;
import lombok.Setter;

import java.util.Date;

@MappedSuperclass
@Getter
@Setter
public abstract class BaseDO {
	@Id
	private String id;
	private String isValid = Constant.VALID_Y;
	private Integer orderNum;
	private String status;
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
}
