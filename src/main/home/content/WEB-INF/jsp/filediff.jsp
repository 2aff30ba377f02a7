<%@ include file="pagehead.jspf" %>
<html><head><title>${fe:escape(fpath.path)} ${fe:escape(r1)} to ${fe:escape(r2)}</title><link rel="stylesheet" type="text/css" href="${ctx}/browser.css.jsp"></head><body>
<h1>${fe:escape(fpath.path)}: revision ${fe:escape(r1)} to ${fe:escape(r2)}</h1>
<%@ include file="pagelinks.jspf" %>
<p><a href="${ctx}/browse${wb}/${fp}">History</a> |
<a href="${ctx}/browse${wb}/${fp}?r=${fe:urlEncode(r1)}">${fe:escape(r1)}</a> by ${fe:escape(r1info.author)}, <fe:formatDate value="${r1info.dateValue}" pattern="yyyy-MM-dd HH:mm:ss Z"/> |
<a href="${ctx}/browse${wb}/${fp}?r=${fe:urlEncode(r2)}">${fe:escape(r2)}</a> by ${fe:escape(r2info.author)}, <fe:formatDate value="${r2info.dateValue}" pattern="yyyy-MM-dd HH:mm:ss Z"/> |
<a href="${ctx}/rdiff/${fp}?r1=${fe:urlEncode(r1)}&amp;r2=${fe:urlEncode(r2)}">Unified patch</a></p>
<form method="get" action="${ctx}/browse${wb}/${fp}">
<input type="hidden" name="r1" value="${fe:escape(r1)}"><input type="hidden" name="r2" value="${fe:escape(r2)}">
Context lines <input type="text" name="u" size="3" value="${diffs.contextLines}">
Ignore <select name="ignore"><option value="">nothing</option>
<option value="w"<c:if test="${ignoreStr == 'w'}"> selected</c:if>>all white space</option>
<option value="b"<c:if test="${ignoreStr == 'b'}"> selected</c:if>>white space changes</option>
<option value="B"<c:if test="${ignoreStr == 'B'}"> selected</c:if>>blank lines</option></select>
<input type="submit" value="Show"></form>
<c:set var="dx" value="${diffs}"/><%@ include file="difftable.jspf" %>
</body></html>
