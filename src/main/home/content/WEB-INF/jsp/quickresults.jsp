<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="fe" uri="/WEB-INF/fe.tld" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="rep" value="${fe:urlEncode(repname)}"/>
<html><head><title>Quick search <c:out value="${quickSearchString}"/></title></head><body>
<h1>Quick search in <a href="${ctx}/browse/${fe:urlEncode(fpath)}"><c:out value="${fpath}"/></a></h1>
<form method="get" action="${ctx}/qsearch/${fe:urlEncode(fpath)}">
<p><input type="text" name="q" value="${fn:escapeXml(quickSearchString)}">
<label><input type="checkbox" name="searchAllDirs" value="true"<c:if test="${searchAllDirs}"> checked</c:if>> all directories</label>
<input type="submit" value="Quick search"></p>
</form>
<p>${results.totalResultCount} found.</p>

<c:if test="${results.fileResults != null && results.fileResults.resultCount > 0}">
<h2>Files</h2>
<ul>
<c:forEach var="m" items="${results.fileResults.items}">
<li><c:out value="${m.item}"/> (${m.count})<ul>
<c:forEach var="p" items="${m.subResults}"><li><a href="${ctx}/browse/${rep}/${fe:urlEncode(p)}"><c:out value="${p}"/></a></li></c:forEach>
<c:if test="${m.subResultsTruncated}"><li>&#8230;</li></c:if>
</ul></li>
</c:forEach>
</ul>
</c:if>

<c:if test="${results.commentResults != null && results.commentResults.resultCount > 0}">
<h2>Comments</h2>
<ul>
<c:forEach var="m" items="${results.commentResults.items}">
<li><a href="${ctx}/search/${fe:urlEncode(fpath)}?comment=${fe:urlEncode(m.item)}"><c:out value="${m.item}"/></a> (${m.count})</li>
</c:forEach>
<c:if test="${fn:length(results.commentResults.items) > 1}">
<li><a href="${ctx}/search/${fe:urlEncode(fpath)}?comment=${fe:urlEncode(results.commentResults.unionQueryString)}"><c:out value="${results.commentResults.unionQueryString}"/></a> (${results.commentResults.unionResultCount})</li>
</c:if>
</ul>
</c:if>

<c:if test="${results.authorResults != null && results.authorResults.resultCount > 0}">
<h2>Authors</h2>
<ul>
<c:forEach var="m" items="${results.authorResults.items}">
<c:if test="${m.count > 0}"><li><a href="${ctx}/author/${rep}/${fe:urlEncode(m.item)}"><c:out value="${m.item}"/></a> (${m.count})</li></c:if>
</c:forEach>
</ul>
</c:if>

<c:if test="${results.branchResults != null && results.branchResults.resultCount > 0}">
<h2>Branches</h2>
<ul>
<c:forEach var="m" items="${results.branchResults.items}">
<c:if test="${m.count > 0}"><li><a href="${ctx}/changelog/~br=${fe:urlEncode(m.item)}/${fe:urlEncode(fpath)}"><c:out value="${m.item}"/></a> (${m.count})</li></c:if>
</c:forEach>
</ul>
</c:if>

<c:if test="${results.tagResults != null && results.tagResults.resultCount > 0}">
<h2>Tags</h2>
<ul>
<c:forEach var="m" items="${results.tagResults.items}">
<c:if test="${m.count > 0}"><li><a href="${ctx}/browse/~tag=${fe:urlEncode(m.item)}/${fe:urlEncode(fpath)}"><c:out value="${m.item}"/></a> (${m.count})</li></c:if>
</c:forEach>
</ul>
</c:if>

<c:if test="${results.csidResults != null && results.csidResults.resultCount > 0}">
<h2>Changesets</h2>
<ul>
<c:forEach var="m" items="${results.csidResults.items}">
<li><a href="${ctx}/changelog/${rep}?cs=${fe:urlEncode(m.item.id)}"><c:out value="${m.item.id}"/></a>
<c:out value="${m.item.author}"/>: <fe:briefComment comment="${m.item.comment}" maxHeight="1"/></li>
</c:forEach>
</ul>
</c:if>
</body></html>
