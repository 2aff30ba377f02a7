<%@ include file="pagehead.jspf" %><c:set var="fr" value="${fileRevision}"/>
<html><head><title>${fe:escape(fr.path.path)} revision ${fe:escape(fr.revision)} deleted</title></head><body>
<h1>${fe:escape(fr.path.path)} revision ${fe:escape(fr.revision)}</h1>
<p>The file was deleted in this revision, by <a href="${ctx}/author/${rp}/${fe:urlEncode(fr.author)}">${fe:escape(fr.author)}</a>,
<fe:formatDate value="${fr.dateValue}" pattern="yyyy-MM-dd HH:mm:ss Z"/>.</p>
<p><fe:briefComment comment="${fr.comment}"/></p>
<p><a href="${ctx}/browse/${rp}/${fe:urlEncode(fr.path)}">History</a> |
<a href="${ctx}/changelog/${rp}?cs=${fe:urlEncode(fr.changeSetId)}">Changeset ${fe:escape(fr.changeSetId)}</a></p>
</body></html>
