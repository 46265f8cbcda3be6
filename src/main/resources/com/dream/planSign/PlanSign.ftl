<#ftl output_format="HTML">
<div class="planSign" id="${fieldName}">
<#if (isRequired!) == "Y"><span class="required">*</span></#if>
<#list (planInfoStr?has_content)?then(planInfoStr?eval_json, []) as plan>
	<#if (isReaded!) == "Y">
	<div>${(plan.select == "Y")?then("☑", "☐")} ${plan.name!}</div>
	<#else>
	<div><label><input type="checkbox" name="planTempIds" value="${plan.id}"<#if plan.select == "Y"> checked</#if>> ${plan.name!}</label></div>
	</#if>
</#list>
</div>
