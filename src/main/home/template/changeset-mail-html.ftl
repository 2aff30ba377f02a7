<html><body>
<p>${size} change<#if size != 1>s</#if> in ${repname?html}:/${watchpath?html}</p>
<#list changesets as cs>
<p><a href="${siteurl}changelog/${urlEncoder.encode(repname)}?cs=${urlEncoder.encode(cs.id)}">${cs.id?html}</a> by ${cs.author?html}<br>
${cs.comment?html}</p>
</#list>
</body></html>
