<%@ include file="pagehead.jspf" %>
<div class="revision">
<p><a href="${ctx}/browse/${rp}/${fe:urlEncode(info.path)}?r=${fe:urlEncode(info.revision)}">${fe:escape(info.path.path)} ${fe:escape(info.revision)}</a>
by ${fe:escape(info.author)} +${info.linesAdded} -${info.linesRemoved}</p>
<fe:withRevisionDiff var="d" toInfo="${info}" ignore="${param.ignore}" context="3">
<c:set var="dx" value="${d}"/><%@ include file="difftable.jspf" %>
</fe:withRevisionDiff>
</div>
