<#ftl output_format="HTML">
<#assign readOnly = (isReaded!) == "Y">
<#assign checkResults = (checkResultList?has_content)?then(checkResultList?eval_json, [])>
<#assign elements = (rewElementData?has_content)?then(rewElementData?eval_json, [])>
<div class="rewElementSign" id="${fieldName}">
<#if (isRequired!) == "Y"><span class="required">*</span></#if>
<table>
	<tr><th>要素分组</th><th>要素</th><th>检查结果</th><#if !readOnly><th>详细意见</th></#if></tr>
	<#list elements as element>
	<tr class="elementRow" data-id="${element.id}">
		<#if element.rowSpan gt 0><td rowspan="${element.rowSpan}">${element.categoryName}</td></#if>
		<td>${element.name}</td>
		<#if readOnly>
		<#-- 只读时 result 是拼好的 HTML，#@# 代表单引号 -->
		<td>${element.result?replace("#@#", "'")?no_esc}</td>
		<#else>
		<td><select class="result"><option value="">请选择</option><#list checkResults as checkResult><option value="${checkResult.id}"<#if checkResult.id == element.result> selected</#if>>${checkResult.name}</option></#list></select></td>
		<td><textarea class="detail">${element.detail?no_esc}</textarea></td>
		</#if>
	</tr>
	</#list>
</table>
<#if !readOnly>
<input type="hidden" name="elementInfo" value='<#list elements>[<#items as element>{"elementId":"${element.id?json_string}","resultId":"${element.result?json_string}","detail":"${element.detail?json_string?no_esc}"}<#sep>,</#items>]</#list>'>
<script>
(function(box) {
	var form = box.closest('form');
	if (form) {
		form.addEventListener('submit', function() {
			var items = [];
			box.querySelectorAll('tr.elementRow').forEach(function(row) {
				items.push({ elementId: row.dataset.id, resultId: row.querySelector('.result').value, detail: row.querySelector('.detail').value });
			});
			if (items.length) {
				box.querySelector('input[name=elementInfo]').value = JSON.stringify(items);
			}
		});
	}
})(document.currentScript.parentNode);
</script>
</#if>
</div>
