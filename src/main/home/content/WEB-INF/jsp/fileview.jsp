<%@ include file="pagehead.jspf" %><c:set var="mode" value="${userPrefs.map.annotateMode}"/>
<html><head><title>${fe:escape(fpath.path)} revision ${fe:escape(rev)}</title><link rel="stylesheet" type="text/css" href="${ctx}/browser.css.jsp"></head><body>
<h1>${fe:escape(fpath.path)} revision ${fe:escape(rev)}</h1>
<%@ include file="pagelinks.jspf" %>
<p><a href="${ctx}/browse${wb}/${fp}">History</a> |
<a href="${ctx}/browse/~raw,r=${fe:urlEncode(rev)}/${fp}">Raw</a>
<c:if test="${info.ancestorRevision != null}"> | <a href="${ctx}/browse${wb}/${fp}?r1=${fe:urlEncode(info.ancestorRevision)}&amp;r2=${fe:urlEncode(rev)}">Diff to ${fe:escape(info.ancestorRevision)}</a></c:if>
| <a href="${ctx}/changelog/${rp}?cs=${fe:urlEncode(info.changeSetId)}">Changeset ${fe:escape(info.changeSetId)}</a></p>
<p>By <a href="${ctx}/author/${rp}/${fe:urlEncode(info.author)}">${fe:escape(info.author)}</a>,
<fe:formatDate value="${info.dateValue}" pattern="yyyy-MM-dd HH:mm:ss Z"/>, ${info.lineCount} lines (syntax: ${fe:escape(syntaxname)}<c:if test="${kopt != null}">, keywords -k${fe:escape(kopt)}</c:if>)</p>
<p><fe:briefComment comment="${info.comment}"/></p>

<p>${chartmap}<img src="${ctx}/browse${wb}/${fp}?r=${fe:urlEncode(rev)}&amp;chart=${fe:urlEncode(mode)}" usemap="#${fe:escape(mode)}" alt="annotation chart"></p>
<table class="legend">
<c:forEach var="lv" items="${colourer.legend}"><tr><td class="${lv.style}">${fe:escape(lv.name)}</td><td>${lv.linesOfCode} lines</td></tr></c:forEach>
</table>

<c:set var="chars" value="${lines.charSequence}"/><c:set var="done" value="0"/>
<table class="source">
<c:forEach var="chunk" items="${annotator.chunks}" varStatus="st"><c:set target="${colourer}" property="chunkIndex" value="${st.index}"/><c:set var="style" value="${colourer.styleClass}"/>
<c:forEach var="i" begin="${chunk.start}" end="${chunk.start + chunk.length - 1}"><c:if test="${i < lines.totalLines}">
<tr class="${style}"><td class="annot"><c:if test="${i == chunk.start}"><a href="${ctx}/browse${wb}/${fp}?r=${fe:urlEncode(chunk.revision)}">${fe:escape(chunk.revision)}</a> ${fe:escape(chunk.info.author)}</c:if></td><td class="lineno">${i + 1}</td><td class="src"><fe:regions text="${chars}" lines="${lines}" line="${i}" regions="${regions}"/></td></tr></c:if></c:forEach><c:set var="done" value="${chunk.start + chunk.length}"/></c:forEach>
<c:if test="${done < lines.totalLines}"><c:forEach var="i" begin="${done}" end="${lines.totalLines - 1}">
<tr><td class="annot"></td><td class="lineno">${i + 1}</td><td class="src"><fe:regions text="${chars}" lines="${lines}" line="${i}" regions="${regions}"/></td></tr></c:forEach></c:if>
</table>
<c:if test="${!isEolTerminated && lines.totalLines > 0}"><p>(no newline at end of file)</p></c:if>
</body></html>
