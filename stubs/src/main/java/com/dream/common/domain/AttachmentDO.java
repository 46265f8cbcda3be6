/* 平台替身：代替平台的附件实体，只含插件用到的字段 */
package com.dream.common.domain;

import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.ShiroUtils;

import javax.persistence.Entity;
import lombok.Getter;
import lombok.Setter;

import java.util.Date;

@Entity
@Getter
@Setter
public class AttachmentDO extends BaseDO {
	private String objectId;
	private String objectType;
	private String name;
	private String extendName;
	private String docId;
	private String fileType;
	private Double fileSize;
	private String address;

	public AttachmentDO() {
	}

	public AttachmentDO(String objectId, String objectType, String name, String extendName, String docId, String fileType, Double fileSize, String address) {
		this.objectId = objectId;
		this.objectType = objectType;
		this.name = name;
		this.extendName = extendName;
		this.docId = docId;
		this.fileType = fileType;
		this.fileSize = fileSize;
		this.address = address;
		Date curDate = new Date();
		setId(ConstantUtils.getID());
		setCreatorId(ShiroUtils.getUserId());
		setCreatedTime(curDate);
		setModifyTime(curDate);
	}
}
