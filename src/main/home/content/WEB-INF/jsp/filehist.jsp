<%@ include file="pagehead.jspf" %>
<html><head><title>History of ${fe:escape(fpath.path)}</title><link rel="stylesheet" type="text/css" href="${ctx}/browser.css.jsp"></head><body>
<h1>History of ${fe:escape(fpath.path)}</h1>
<%@ include file="pagelinks.jspf" %>
<p><a href="${ctx}/browse${wb}/${fe:urlEncode(fpath.parent)}">Directory ${fe:escape(fpath.parent.path)}</a></p>
<c:if test="${histExplorer.waybackSkippedCount > 0}"><p>${histExplorer.waybackSkippedCount} revisions outside the constraint</p></c:if>

<p><map name="histmap">${histimagemap}</map><img src="${ctx}/browse${wb}/${fp}?histimage" usemap="#histmap" alt="revision graph"></p>

<form method="get" action="${ctx}/browse${wb}/${fp}">
<c:forEach var="br" items="${histExplorer.branchRevisions}">
<h2 id="b${fe:escape(br)}">Branch ${fe:escape(br)}</h2>
<table class="history">
<tr><th>From</th><th>To</th><th>Revision</th><th>Author</th><th>Date</th><th>Lines</th><th>Changeset</th><th>Comment</th></tr>
<c:forEach var="info" items="${histExplorer.infoMap[br]}">
<tr id="r${fe:escape(info.revision)}">
<td><input type="radio" name="r1" value="${fe:escape(info.revision)}"></td>
<td><input type="radio" name="r2" value="${fe:escape(info.revision)}"></td>
<td><c:choose><c:when test="${info.dead}">${fe:escape(info.revision)} (deleted)</c:when><c:otherwise><a href="${ctx}/browse${wb}/${fp}?r=${fe:urlEncode(info.revision)}">${fe:escape(info.revision)}</a>
 <a href="${ctx}/browse/~raw,r=${fe:urlEncode(info.revision)}/${fp}">raw</a></c:otherwise></c:choose>
<c:if test="${info.ancestorRevision != null && !info.dead}"> <a href="${ctx}/browse${wb}/${fp}?r1=${fe:urlEncode(info.ancestorRevision)}&amp;r2=${fe:urlEncode(info.revision)}">diff</a></c:if></td>
<td><a href="${ctx}/author/${rp}/${fe:urlEncode(info.author)}">${fe:escape(info.author)}</a></td>
<td><fe:formatDate value="${info.dateValue}" pattern="yyyy-MM-dd HH:mm:ss Z"/></td>
<td>+${info.linesAdded} -${info.linesRemoved}</td>
<td><a href="${ctx}/changelog/${rp}?cs=${fe:urlEncode(info.changeSetId)}">${fe:escape(info.changeSetId)}</a></td>
<td><fe:briefComment comment="${info.comment}"/></td>
</tr>
</c:forEach>
</table>
</c:forEach>
<c:if test="${keywordOpts != null}"><p>Keywords <select name="k"><option value="">(default)</option><c:forEach var="k" items="${keywordOpts}"><option>${k}</option></c:forEach></select></p></c:if>
<p>Ignore <select name="ignore"><option value="">nothing</option><option value="w">all white space</option><option value="b">white space changes</option><option value="B">blank lines</option></select>
<input type="submit" value="Diff the selected revisions"></p>
</form>
</body></html>
