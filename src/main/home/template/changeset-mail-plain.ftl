${size} change<#if size != 1>s</#if> in ${repname}:/${watchpath}
<#list changesets as cs>

${cs.id} by ${cs.author}
${cs.comment}
${siteurl}changelog/${urlEncoder.encode(repname)}?cs=${urlEncoder.encode(cs.id)}
</#list>
