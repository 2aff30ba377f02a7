<%@ include file="pagehead.jspf" %>
<html><head><title>${fe:escape(fpath.path)}</title><link rel="stylesheet" type="text/css" href="${ctx}/browser.css.jsp"></head><body>
<h1>Directory ${fe:escape(fpath.path)}</h1>
<%@ include file="pagelinks.jspf" %>
<%@ include file="wayback.jspf" %>
<c:if test="${!path.root}"><p><a href="${ctx}/browse${wb}/${fe:urlEncode(fpath.parent)}">Parent directory</a></p></c:if>

<h2>Directories</h2>
<ul class="dirs">
<c:forEach var="dir" items="${repository.dirTree.subDirs}">
<li><a href="${ctx}/browse${wb}/${rp}/${fe:urlEncode(dir.path)}">${fe:escape(dir.path.name)}/</a><c:forEach var="sub" items="${dir.singeDirSubTreeList}"> <a href="${ctx}/browse${wb}/${rp}/${fe:urlEncode(sub.path)}">${fe:escape(sub.path.name)}/</a></c:forEach></li>
</c:forEach>
</ul>

<h2>Files</h2>
<table class="files">
<tr><th>File</th><th>Revision</th><th>Author</th><th>Date</th><th>Comment</th></tr>
<c:forEach var="f" items="${repository.files}">
<c:set var="r" value="${f.latestRevision}"/>
<tr><td><a href="${ctx}/browse${wb}/${rp}/${fe:urlEncode(f.path)}">${fe:escape(f.path.name)}</a></td>
<c:choose><c:when test="${r != null}">
<td><c:choose><c:when test="${r.dead}">${fe:escape(r.revision)} (deleted)</c:when><c:otherwise><a href="${ctx}/browse/${rp}/${fe:urlEncode(f.path)}?r=${fe:urlEncode(r.revision)}">${fe:escape(r.revision)}</a></c:otherwise></c:choose><c:if test="${f.latestBranchNeedsExplaining}"> on ${fe:escape(r.branch)}</c:if></td>
<td><a href="${ctx}/author/${rp}/${fe:urlEncode(r.author)}">${fe:escape(r.author)}</a></td>
<td><fe:formatDate value="${r.dateValue}" pattern="yyyy-MM-dd HH:mm:ss Z"/></td>
<td><fe:briefComment comment="${r.comment}" maxHeight="1"/></td>
</c:when><c:otherwise><td colspan="4"></td></c:otherwise></c:choose>
</tr>
</c:forEach>
</table>
<c:if test="${repository.deletedFilesCount > 0}"><p>${repository.deletedFilesCount} deleted <c:if test="${repository.hideDeletedFiles}">and hidden </c:if>files</p></c:if>
<c:if test="${repository.waybackSkippedCount > 0}"><p>${repository.waybackSkippedCount} files outside the constraint</p></c:if>

<h2>Recent changesets</h2>
<ul class="changesets">
<c:forEach var="cs" items="${repository.recentChangeSets}">
<li><a href="${ctx}/changelog/${rp}?cs=${fe:urlEncode(cs.id)}">${fe:escape(cs.id)}</a> by ${fe:escape(cs.author)}, <fe:formatDate value="${cs.dateValue}" pattern="yyyy-MM-dd HH:mm"/>: <fe:briefComment comment="${cs.comment}" maxHeight="1"/></li>
</c:forEach>
</ul>
<p><img src="${ctx}/browse${wb}/${fp}?linegraph" alt="lines of code"></p>

<c:if test="${tarballEnabled}">
<p>Download: <a href="${ctx}/browse/~tarball=zip/${fp}/${tarballNamePrefix}.zip">zip</a>
<a href="${ctx}/browse/~tarball=tgz/${fp}/${tarballNamePrefix}.tgz">tgz</a>
<a href="${ctx}/browse/~tarball=tbz2/${fp}/${tarballNamePrefix}.tbz2">tbz2</a></p>
</c:if>
<c:if test="${isWatchesEnabled}">
<p><c:choose><c:when test="${watching}"><a href="?watch=off">Stop watching</a></c:when><c:otherwise><a href="?watch=on">Watch this directory</a></c:otherwise></c:choose></p>
</c:if>
</body></html>
