<#ftl output_format="HTML">
<#assign readOnly = (isReaded!) == "Y">
<#assign roles = (roleMemberStr?has_content)?then(roleMemberStr?eval_json, [])>
<div class="roleMemberSign" id="${fieldName}">
<#if (isRequired!) == "Y"><span class="required">*</span></#if>
<table>
	<tr><th>角色</th><th>成员</th></tr>
	<#list roles as role>
	<tr class="roleRow" data-id="${role.roleId}">
		<td style="padding-left: ${role.pad * 20}px">${role.roleName!}</td>
		<#if readOnly>
		<td>${role.userNames!}</td>
		<#else>
		<td>${role.userNames!}<br>成员编号（逗号分隔）<input type="text" class="userIds" value="${role.userIds!}"></td>
		</#if>
	</tr>
	</#list>
</table>
<#if !readOnly>
<input type="hidden" name="roleMemberInfo" value='<#list roles>[<#items as role>{"roleId":"${role.roleId?json_string}","userIds":"${(role.userIds!)?json_string}"}<#sep>,</#items>]</#list>'>
<script>
(function(box) {
	var form = box.closest('form');
	if (form) {
		form.addEventListener('submit', function() {
			var items = [];
			box.querySelectorAll('tr.roleRow').forEach(function(row) {
				items.push({ roleId: row.dataset.id, userIds: row.querySelector('.userIds').value });
			});
			if (items.length) {
				box.querySelector('input[name=roleMemberInfo]').value = JSON.stringify(items);
			}
		});
	}
})(document.currentScript.parentNode);
</script>
</#if>
</div>
