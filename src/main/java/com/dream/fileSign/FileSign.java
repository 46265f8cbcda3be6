/*
 * Renders the file-signing field of a form and saves its attachments. prepare finds the field
 * bound to this class for the object type and reads that field's page flags. It lists the
 * attachments of the current object, or of deriveObjectId when isDeriveMapping is Y, as JSON, and
 * stores the FileSign.ftl output in the map under the field's column name. after copies the derive
 * source's attachments to the current object, skipping deleted ids, adds new files parsed from
 * addFileInfo, records the upload, and finally removes the deleted ids.
 */
package com.dream.fileSign;

import com.dream.common.config.Constant;
import com.dream.common.domain.AttachmentDO;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.FileUtil;
import com.dream.common.utils.ParameterUtil;
import com.dream.common.utils.RecordUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.field.domain.FieldDO;
import com.dream.platform.aop.impl.Aop;
import com.dream.platform.aop.util.FreeMarkUtil;
import com.dream.platform.aop.vo.AopData;
import com.dream.platform.aop.vo.AopReturn;
import com.dream.platform.api.ComApi;
import com.dream.platform.util.ExtendUtil;
import com.dream.system.domain.PagefieldDO;
import com.dream.workflow.util.WebContantUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**  
* 功能描述：文件签署字段
*/ 
public class FileSign extends Aop {
	
	/**
	 * Any exception in lookup, query or rendering is printed and swallowed, so the map then lacks
	 * the field's HTML, but super.prepare still runs.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void prepare(Map<String, Object> map) {
		//文件签署
		try {
			Map dataMap = new HashMap();
			dataMap.put("preUrl", ExtendUtil.ContextPath);
			String objectType = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_TYPE, map);
			String pageId = ParameterUtil.getParameterValue(WebContantUtil.PAGE_ID, map);
			String objectId = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_ID, map);
			String isAddChild = ParameterUtil.getParameterValue("isAddChild", map);
			// When isAddChild is Y the object id is blanked, so attachments can only come from
			// deriveObjectId.
			if(Constant.VALID_Y.equals(isAddChild)) {
				objectId = "";
			}
			String loginUserId = ParameterUtil.getParameterValue(WebContantUtil.LOGIN_USER_ID, map);
			String isDeriveMapping = ParameterUtil.getParameterValue("isDeriveMapping", map);
			String deriveObjectId = ParameterUtil.getParameterValue("deriveObjectId", map);
			
			// The field's id selects the page-level read-only and required flags, and its column
			// name is the map key the rendered HTML is stored under.
			FieldDO field = (FieldDO) ComApi.getHqlDao().getLastObjectByHql("from FieldDO where objectType = ? and extendClass = ?", new Object[] { objectType, "com.dream.fileSign.FileSign" });
			PagefieldDO pagefield = ComApi.getPageService().getPageField(pageId, field.getId());
			dataMap.put("isReaded", pagefield.getIsReaded());
			dataMap.put("isRequired", pagefield.getIsRequired());
			dataMap.put("curUserId", loginUserId);
			dataMap.put("curUserName", ConstantUtils.getUserNamesByIds(loginUserId));
			dataMap.put("isDeriveMapping", isDeriveMapping);
			dataMap.put("deriveObjectId", deriveObjectId);
			
			JSONArray attachArray = new JSONArray();
			List<AttachmentDO> attachmentList = null;
			// The branch opens if either id is non-empty, but isDeriveMapping alone picks the id
			// queried; with objectId "A", deriveObjectId "" and isDeriveMapping Y the query runs
			// with "".
			if(StringUtils.isNotEmpty(objectId) || StringUtils.isNotEmpty(deriveObjectId)) {
				if(Constant.VALID_Y.equals(isDeriveMapping)) {
					attachmentList = ComApi.getHqlDao().getAllByHql("from AttachmentDO where objectId = ? order by modifyTime desc", new Object[] {deriveObjectId});
				} else {
					attachmentList = ComApi.getHqlDao().getAllByHql("from AttachmentDO where objectId = ? order by modifyTime desc", new Object[] {objectId});
				}
				if(StringUtils.isNotEmpty(attachmentList)) {
					JSONObject jsonObject = null;
					String extendName = "";
					for(AttachmentDO attach : attachmentList) {
						jsonObject = new JSONObject();
						// The icon file name is built from the icon type: a type of txt gives
						// txt.png, any other type t gives t.svg, and a missing extension gives
						// other.svg.
						if(StringUtils.isNotEmpty(attach.getExtendName())) {
							String icon = FileUtil.getFileIconByType(attach.getExtendName());
							if("txt".equals(icon)) {
								extendName = icon + ".png";
							} else {
								extendName = icon + ".svg";
							}
						} else {
							extendName = "other.svg";
						}
						jsonObject.put("id", attach.getId());
						jsonObject.put("name", attach.getName());
						jsonObject.put("extendName", extendName);
						jsonObject.put("creatId", attach.getCreatorId());
						jsonObject.put("creatName", ConstantUtils.getUserNamesByIds(attach.getCreatorId()));
						jsonObject.put("creatTime", DateUtils.getTimeStr(attach.getCreatedTime()));
						attachArray.put(jsonObject);
					}
				}
			}
			// attachList is always set, even when no attachments were loaded.
			dataMap.put("attachList", attachArray.toString());
			map.put(field.getColName(), FreeMarkUtil.getHtmlFromClass(dataMap, this.getClass().getName(), "FileSign.ftl"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.prepare(map);
	}
	
	@Override
	public AopReturn after(AopData data) {
		Map<String, Object> dataMap = data.getValues();
		String objectId = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_ID, dataMap);
		String objectType = ParameterUtil.getParameterValue(WebContantUtil.OBJECT_TYPE, dataMap);
		String loginUserId = ParameterUtil.getParameterValue(WebContantUtil.LOGIN_USER_ID, dataMap);
		//新增文件信息，多个文件之间用CONNECT_SIGN_2分隔，单个文件的各项之间用CONNECT_SIGN_3分隔
		String addFileInfo = ParameterUtil.getParameterValue("addFileInfo", dataMap);
		//删除文件id，可包含多个
		String deleteFileId = ParameterUtil.getParameterValue("deleteFileId", dataMap);
		//继承派生对象的附件映射数据
		String isDeriveMapping = ParameterUtil.getParameterValue("isDeriveMapping", dataMap);
		String deriveObjectId = ParameterUtil.getParameterValue("deriveObjectId", dataMap);
		List<AttachmentDO> attachmentList = new ArrayList<AttachmentDO>();
		String attachmentName = "";
		// Attachments of the derive source are copied onto the current object before any new
		// uploads are added.
		if(StringUtils.isNotEmpty(isDeriveMapping, deriveObjectId)) {
			StringBuffer sb = new StringBuffer();
			List<Object> paramList = new ArrayList<Object>();
			sb.append("from AttachmentDO where objectId = ?");
			paramList.add(deriveObjectId);
			if(StringUtils.isNotEmpty(deleteFileId)) {
				// The comma list of deleted ids is bound as one collection parameter, so "a,b"
				// becomes the list [a, b] and those attachments are not copied.
				sb.append(" and id not in(?)");
				paramList.add(Arrays.asList(deleteFileId.split(",")));
			}
			List<AttachmentDO> mappingAttachmentList = ComApi.getHqlDao().getAllByHql(sb.toString(), paramList.toArray());
			if(StringUtils.isNotEmpty(mappingAttachmentList)) {
				for(AttachmentDO attachment : mappingAttachmentList) {
					// Each copy takes the current objectId and objectType, but keeps the source's
					// docId, file type, size and address.
					attachmentList.add(new AttachmentDO(objectId, objectType, attachment.getName(), attachment.getExtendName(), attachment.getDocId(), attachment.getFileType(), attachment.getFileSize(), attachment.getAddress()));
					if(StringUtils.isEmpty(attachmentName)) {
						// The name list joins "name.extension" entries with ", ", for example
						// "plan.pdf, spec.docx".
						attachmentName = attachment.getName() + "." + attachment.getExtendName();
					} else {
						attachmentName += ", " + attachment.getName() + "." + attachment.getExtendName();
					}
				}
			}
		}
		// Saving needs a current objectId plus either new file info or copied attachments.
		if(StringUtils.isNotEmpty(objectId, addFileInfo) || StringUtils.isNotEmpty(objectId, attachmentList)) {
			if(StringUtils.isNotEmpty(addFileInfo)) {
				String[] fileInfoArr = addFileInfo.split(Constant.CONNECT_SIGN_2);
				AttachmentDO attachment = null;
				for(int i = 0; i < fileInfoArr.length; i++) {
					// Each entry must split into at least five parts, in this order: name,
					// extension, file type, size and address; with fewer parts the indexing below
					// throws.
					String[] fileInfo = fileInfoArr[i].split(Constant.CONNECT_SIGN_3);
					String name = fileInfo[0];
					String extendName = fileInfo[1];
					String fileType = fileInfo[2];
					String fileSize = fileInfo[3];
					String address = fileInfo[4];
					// New uploads get an empty docId, and an empty size becomes 0.0; a non-numeric
					// size makes Double.valueOf throw.
					attachment = new AttachmentDO(objectId, objectType, name, extendName, "", fileType, StringUtils.isNotEmpty(fileSize) ? Double.valueOf(fileSize) : 0.0, address);
					attachmentList.add(attachment);
					if(StringUtils.isEmpty(attachmentName)) {
						attachmentName = attachment.getName() + "." + extendName;
					} else {
						attachmentName += ", " + attachment.getName() + "." + extendName;
					}
				}
			}
			// Copies and new uploads are saved in one call, followed by one operation record and
			// one system record that carry the combined name list.
			ComApi.getHqlDao().saveObjectList(attachmentList);
			//保存操作记录
			RecordUtils.saveOperateRecord(objectId, objectType, "ULATT", attachmentName, loginUserId);
			//保存系统操作记录
			RecordUtils.saveSystemOperateRecord(loginUserId, "UPLOAD", "ATTACHMENT", null, attachmentName, null);
		}
		// Deletion runs last and does not depend on the save condition; the raw comma list and the
		// objectId go to the attachment service.
		if(StringUtils.isNotEmpty(deleteFileId)) {
			ComApi.getAttachmentService().remove(deleteFileId, objectId);
		}
		return super.after(data);
	} 
	
}
