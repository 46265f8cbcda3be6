<#ftl output_format="HTML">
<#assign readOnly = (isReaded!) == "Y">
<#assign showPhase = (isShowPhase!) == "Y">
<#assign nodes = (mstNodeList?has_content)?then(mstNodeList?eval_json, [])>
<#-- 有 rowSpan 时阶段单元格只出现在同一阶段的第一个节点上 -->
<#assign spans = nodes?filter(node -> node.rowSpan??)?size gt 0>
<div class="milestoneSign" id="${fieldName}">
<#if (isRequired!) == "Y"><span class="required">*</span></#if>
<table>
	<tr><#if showPhase><th>阶段</th></#if><th>里程碑</th><th>计划日期</th><th>新日期</th><th>删除</th></tr>
	<#list nodes as node>
	<tr data-index="${node?index}">
		<#if showPhase && (!spans || node.rowSpan??)><td rowspan="${node.rowSpan!1}">${node.phaseName!}</td></#if>
		<td>${node.name!}</td>
		<td>${node.planDate!}</td>
		<#if readOnly>
		<td>${node.newDate!}</td>
		<td>${((node.status!) == "D")?then("已删除", "")}</td>
		<#else>
		<td><input type="date" class="newDate" value="${node.newDate!}"></td>
		<td><input type="checkbox" class="deleted"<#if (node.status!) == "D"> checked</#if>></td>
		</#if>
	</tr>
	</#list>
</table>
<#if !readOnly>
<input type="hidden" name="mileInfo" value="${mstNodeList!}">
<input type="hidden" name="isShowPhase" value="${isShowPhase!}">
<script>
(function(box) {
	var form = box.closest('form');
	if (form) {
		form.addEventListener('submit', function() {
			var info = box.querySelector('input[name=mileInfo]');
			if (!info.value) {
				return;
			}
			//状态 D 表示删除的节点
			var nodes = JSON.parse(info.value);
			box.querySelectorAll('tr[data-index]').forEach(function(row) {
				var node = nodes[row.dataset.index];
				node.newDate = row.querySelector('.newDate').value;
				node.status = row.querySelector('.deleted').checked ? 'D' : '';
			});
			info.value = JSON.stringify(nodes);
		});
	}
})(document.currentScript.parentNode);
</script>
</#if>
</div>
