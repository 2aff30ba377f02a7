<%@ include file="pagehead.jspf" %><c:set var="cs" value="${changeset}"/>
<html><head><title>Changeset ${fe:escape(cs != null ? cs.id : param.cs)}</title><link rel="stylesheet" type="text/css" href="${ctx}/browser.css.jsp"></head><body>
<%@ include file="pagelinks.jspf" %>
<c:choose><c:when test="${cs != null}">
<h1>Changeset ${fe:escape(cs.id)}</h1>
<c:if test="${isPartialMatch}"><p>(the only changeset whose id starts with ${fe:escape(param.cs)})</p></c:if>
<p>By <a href="${ctx}/author/${rp}/${fe:urlEncode(cs.author)}">${fe:escape(cs.author)}</a>, <fe:formatDate value="${cs.dateValue}" pattern="yyyy-MM-dd HH:mm:ss Z"/>, on ${fe:escape(cs.branch)}</p>
<p><fe:briefComment comment="${cs.comment}"/></p>
<p><c:if test="${earlierCs != null}"><a href="?cs=${fe:urlEncode(earlierCs.id)}">Earlier: ${fe:escape(earlierCs.id)}</a> | </c:if>
<c:if test="${laterCs != null}"><a href="?cs=${fe:urlEncode(laterCs.id)}">Later: ${fe:escape(laterCs.id)}</a> | </c:if>
<a href="${ctx}/changelog${wb}/${fp}">Changelog</a> |
<a href="${ctx}/rdiff/${fp}?csid=${fe:urlEncode(cs.id)}">Unified patch</a></p>
<table class="files">
<tr><th>File</th><th>Revision</th><th>Lines</th><th></th></tr>
<c:forEach var="f" items="${cs.revisionInfos}">
<tr><td><a href="${ctx}/browse/${rp}/${fe:urlEncode(f.path)}">${fe:escape(f.path.path)}</a></td>
<td><c:choose><c:when test="${f.dead || f.dir}">${fe:escape(f.revision)}<c:if test="${f.dead}"> (deleted)</c:if></c:when><c:otherwise><a href="${ctx}/browse/${rp}/${fe:urlEncode(f.path)}?r=${fe:urlEncode(f.revision)}">${fe:escape(f.revision)}</a></c:otherwise></c:choose>
<c:if test="${f.added}"> (added)</c:if><c:if test="${f.copy}"> (copied)</c:if><c:if test="${f.move}"> (moved)</c:if></td>
<td>+${f.linesAdded} -${f.linesRemoved}</td>
<td><c:if test="${f.ancestorRevision != null && !f.dead && f.file}"><a href="${ctx}/browse/${rp}/${fe:urlEncode(f.path)}?r1=${fe:urlEncode(f.ancestorRevision)}&amp;r2=${fe:urlEncode(f.revision)}">diff</a></c:if>
<c:if test="${f.file && !f.dead}"><a href="${ctx}/changelog/${fp}?revid=${f.revID}">changes</a></c:if></td></tr>
</c:forEach>
</table>
<c:if test="${similarChangeSetIds != null}"><p>Similar changesets: <c:forEach var="id" items="${similarChangeSetIds}"><a href="?cs=${fe:urlEncode(id)}">${fe:escape(id)}</a> </c:forEach></p></c:if>
</c:when><c:when test="${partialChangeSetMatches != null}">
<h1>Changesets starting with ${fe:escape(param.cs)}</h1>
<ul><c:forEach var="m" items="${partialChangeSetMatches}"><li><a href="?cs=${fe:urlEncode(m.id)}">${fe:escape(m.id)}</a> by ${fe:escape(m.author)}: <fe:briefComment comment="${m.comment}" maxHeight="1"/></li></c:forEach></ul>
</c:when><c:otherwise>
<h1>No changeset ${fe:escape(param.cs)}</h1>
</c:otherwise></c:choose>
</body></html>
