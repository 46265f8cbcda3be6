<#ftl output_format="HTML">
<#assign readOnly = (isReaded!) == "Y">
<#assign steps = (tscStepList?has_content)?then(tscStepList?eval_json, [])>
<div class="procedureSign" id="${fieldColName}">
<#if (isRequired!) == "Y"><span class="required">*</span></#if>
<table>
	<tr><th>序号</th><th>步骤</th><th>预期结果</th><#if !readOnly><th>删除</th></#if></tr>
	<#list steps as s>
	<#if readOnly>
	<tr><td>${s?counter}</td><td>${s.step?replace("&#34;", "\"")}</td><td>${s.expect?replace("&#34;", "\"")}</td></tr>
	<#else>
	<tr class="stepRow" data-id="${s.id}"><td>${s?counter}</td>
		<td><input type="text" class="step" value="${s.step?replace("&#34;", "\"")}"></td>
		<td><input type="text" class="expect" value="${s.expect?replace("&#34;", "\"")}"></td>
		<td><input type="checkbox" name="deleteProcedureId" value="${s.id}"></td></tr>
	</#if>
	</#list>
</table>
<#if !readOnly>
<button type="button">添加步骤</button>
<input type="hidden" name="addProcedureInfo" value="<#list steps as s>${s.id}@,@${s.step?replace("&#34;", "\"")}@,@${s.expect?replace("&#34;", "\"")}<#sep>@;@</#list>">
<script>
(function(box) {
	var table = box.querySelector('table');
	box.querySelector('button').addEventListener('click', function() {
		var row = table.insertRow();
		row.className = 'stepRow';
		row.dataset.id = '';
		row.innerHTML = '<td>' + (table.rows.length - 1) + '</td><td><input type="text" class="step"></td><td><input type="text" class="expect"></td><td></td>';
	});
	//每个步骤：id@,@步骤@,@预期结果，步骤之间用@;@分隔（Constant.CONNECT_SIGN_3 / CONNECT_SIGN_2）
	var form = box.closest('form');
	if (form) {
		form.addEventListener('submit', function() {
			var items = [];
			box.querySelectorAll('tr.stepRow').forEach(function(row) {
				items.push([row.dataset.id, row.querySelector('.step').value, row.querySelector('.expect').value].join('@,@'));
			});
			box.querySelector('input[name=addProcedureInfo]').value = items.join('@;@');
		});
	}
})(document.currentScript.parentNode);
</script>
</#if>
</div>
