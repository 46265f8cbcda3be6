<#ftl output_format="HTML">
<#assign readOnly = (isReaded!) == "Y">
<div class="relatedSign">
<#if (isRequired!) == "Y"><span class="required">*</span></#if>
<table>
	<tr><th>关联对象</th><th>对象类型</th><th>关联人</th><th>关联时间</th><#if !readOnly><th>取消关联</th></#if></tr>
	<#list (workflowEntityList?has_content)?then(workflowEntityList?eval_json, []) as rlt>
	<tr>
		<td data-id="${rlt.destId!}" data-type="${rlt.destType!}">${rlt.name!}</td>
		<td>${rlt.destTypeName!}</td>
		<td>${rlt.creatName!}</td>
		<td>${rlt.creatTime!}</td>
		<#if !readOnly><td><input type="checkbox" name="deleteRelateId" value="${rlt.id}"></td></#if>
	</tr>
	</#list>
</table>
<#if !readOnly>
<input type="hidden" name="addRelateInfo">
对象编号 <input type="text" class="destId"> 对象名称 <input type="text" class="destName"> 对象类型 <input type="text" class="destType">
<button type="button">添加关联</button>
<ul></ul>
<script>
(function(box) {
	//每个对象：编号@,@名称@,@类型，对象之间用@;@分隔（Constant.CONNECT_SIGN_3 / CONNECT_SIGN_2）
	box.querySelector('button').addEventListener('click', function() {
		var info = box.querySelector('input[name=addRelateInfo]');
		var item = ['destId', 'destName', 'destType'].map(function(c) { return box.querySelector('.' + c).value; });
		info.value += (info.value ? '@;@' : '') + item.join('@,@');
		box.querySelector('ul').appendChild(document.createElement('li')).textContent = item[1];
	});
})(document.currentScript.parentNode);
</script>
</#if>
</div>
