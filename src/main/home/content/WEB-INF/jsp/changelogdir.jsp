<%@ include file="pagehead.jspf" %><c:set var="list" value="${changelog.changesets}"/>
<html><head><title>Changelog of ${fe:escape(fpath.path)}</title><link rel="stylesheet" type="text/css" href="${ctx}/browser.css.jsp">
<link rel="alternate" type="application/rss+xml" title="Changes to ${fe:escape(fpath.path)}" href="${ctx}/changelog/~rss/${fp}/rss.xml"></head><body>
<h1>Changelog of ${fe:escape(fpath.path)}</h1>
<%@ include file="pagelinks.jspf" %>
<%@ include file="wayback.jspf" %>
<c:if test="${!path.root}"><p><a href="${ctx}/changelog${wb}/${fe:urlEncode(fpath.parent)}">Parent directory</a></p></c:if>
<ul class="dirs">
<c:forEach var="dir" items="${repository.dirTree.subDirs}"><li><a href="${ctx}/changelog${wb}/${rp}/${fe:urlEncode(dir.path)}">${fe:escape(dir.path.name)}/</a></li></c:forEach>
</ul>
<c:if test="${changelog.moreLater && !empty list}"><p><a href="?fromid=${fe:urlEncode(list[0].id)}">Later changesets</a></p></c:if>
<c:forEach var="cs" items="${list}">
<div class="changeset">
<h3><a href="${ctx}/changelog${wb}/${fp}?cs=${fe:urlEncode(cs.id)}">Changeset ${fe:escape(cs.id)}</a>
by <a href="${ctx}/author/${rp}/${fe:urlEncode(cs.author)}">${fe:escape(cs.author)}</a>, <fe:formatDate value="${cs.dateValue}" pattern="yyyy-MM-dd HH:mm:ss Z"/></h3>
<p><fe:briefComment comment="${cs.comment}"/></p>
<ul>
<c:forEach var="f" items="${cs.revisionInfos}" end="${maxFilesPerChangeset - 1}">
<li><c:choose><c:when test="${f.dir}"><a href="${ctx}/browse/${rp}/${fe:urlEncode(f.path)}">${fe:escape(f.path.path)}/</a></c:when><c:otherwise><a href="${ctx}/browse/${rp}/${fe:urlEncode(f.path)}?r=${fe:urlEncode(f.revision)}">${fe:escape(f.path.path)} ${fe:escape(f.revision)}</a></c:otherwise></c:choose><c:if test="${f.dead}"> (deleted)</c:if><c:if test="${f.ancestorRevision != null && !f.dead && f.file}">
 <a href="${ctx}/browse/${rp}/${fe:urlEncode(f.path)}?r1=${fe:urlEncode(f.ancestorRevision)}&amp;r2=${fe:urlEncode(f.revision)}">diff</a></c:if> +${f.linesAdded} -${f.linesRemoved}</li>
</c:forEach>
<c:if test="${cs.revisionInfosCount > maxFilesPerChangeset}"><li><a href="${ctx}/changelog${wb}/${fp}?cs=${fe:urlEncode(cs.id)}">${cs.revisionInfosCount - maxFilesPerChangeset} more files</a></li></c:if>
</ul>
</div>
</c:forEach>
<c:if test="${empty list}"><p>No changesets.</p></c:if>
<c:if test="${changelog.moreEarlier}"><p><a href="?toid=${fe:urlEncode(list[fe:length(list) - 1].id)}">Earlier changesets</a></p></c:if>
</body></html>
