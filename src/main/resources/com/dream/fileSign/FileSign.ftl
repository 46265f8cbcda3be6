<#ftl output_format="HTML">
<#assign readOnly = (isReaded!) == "Y">
<div class="fileSign">
<#if (isRequired!) == "Y"><span class="required">*</span></#if>
<table>
	<tr><th>文件名</th><th>上传人</th><th>上传时间</th><#if !readOnly><th>删除</th></#if></tr>
	<#list (attachList?has_content)?then(attachList?eval_json, []) as attach>
	<tr>
		<td><img src="${preUrl}/images/fileIcon/${attach.extendName}"> ${attach.name!}</td>
		<td>${attach.creatName!}</td>
		<td>${attach.creatTime!}</td>
		<#if !readOnly><td><input type="checkbox" name="deleteFileId" value="${attach.id}"></td></#if>
	</tr>
	</#list>
</table>
<#if !readOnly>
<input type="hidden" name="isDeriveMapping" value="${isDeriveMapping!}">
<input type="hidden" name="deriveObjectId" value="${deriveObjectId!}">
<input type="hidden" name="addFileInfo">
上传文件：<input type="file" multiple>
<script>
(function(box) {
	//每个文件：名称@,@扩展名@,@类型@,@大小@,@地址，文件之间用@;@分隔（Constant.CONNECT_SIGN_3 / CONNECT_SIGN_2）
	box.querySelector('input[type=file]').addEventListener('change', function() {
		var files = [];
		for (var i = 0; i < this.files.length; i++) {
			var file = this.files[i], dot = file.name.lastIndexOf('.');
			files.push([dot < 0 ? file.name : file.name.substring(0, dot), dot < 0 ? '' : file.name.substring(dot + 1), file.type, file.size, file.name].join('@,@'));
		}
		box.querySelector('input[name=addFileInfo]').value = files.join('@;@');
	});
})(document.currentScript.parentNode);
</script>
</#if>
</div>
