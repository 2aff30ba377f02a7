<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="fe" uri="/WEB-INF/fe.tld" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<html><head><title>Search <c:out value="${fpath}"/></title></head><body>
<h1>Search <a href="${ctx}/browse/${fe:urlEncode(fpath)}"><c:out value="${fpath}"/></a></h1>

<form method="get" action="${ctx}/search/${fe:urlEncode(fpath)}">
<p><label>Query <input type="text" name="ql" size="80" value="${fn:escapeXml(qlStr)}"></label>
<input type="submit" value="Search"></p>
</form>
<form method="get" action="${ctx}/search/${fe:urlEncode(fpath)}">
<p>
<label>Comment <input type="text" name="comment" value="${fn:escapeXml(param.comment)}"></label>
<label>Contents <input type="text" name="contents" value="${fn:escapeXml(param.contents)}"></label>
<label>File name <input type="text" name="filename" value="${fn:escapeXml(param.filename)}"></label>
<label>Author <select name="author" multiple>
<c:forEach var="a" items="${authors}"><option<c:forEach var="pa" items="${paramValues.author}"><c:if test="${a == pa}"> selected</c:if></c:forEach>><c:out value="${a}"/></option></c:forEach>
</select></label>
<label>Branch <input type="text" name="branch" value="${fn:escapeXml(param.branch)}"></label>
<label>Tag <input type="text" name="tag" value="${fn:escapeXml(param.tag)}"></label>
<label>From <input type="text" name="fromdate" value="${fn:escapeXml(param.fromdate)}"></label>
<label>To <input type="text" name="todate" value="${fn:escapeXml(param.todate)}"></label>
<label>Group by <select name="groupby">
<c:forEach var="g" items="changeset,file,dir,revision"><option<c:if test="${g == param.groupby}"> selected</c:if>>${g}</option></c:forEach>
</select></label>
<label><input type="checkbox" name="searchAllDirs" value="true"<c:if test="${param.searchAllDirs == 'true'}"> checked</c:if>> all directories</label>
<input type="submit" value="Search">
</p>
</form>

<c:forEach var="e" items="${errors}"><p class="error"><c:out value="${e}"/></p></c:forEach>

<c:if test="${results != null}">
<p>${results.size} revisions found<c:if test="${results.resultType != 'revision'}"> (grouped by <c:out value="${results.resultType}"/>)</c:if><c:if test="${results.truncated}"> (of ${results.preTruncatedSize}; the rest left out)</c:if>,
page ${results.thisPageNum} of ${results.totalPages}.
<c:if test="${results.tabularData}"> <a href="${fn:escapeXml(results.baseUrl)}&amp;csv=1">CSV</a></c:if></p>
<c:choose>
<c:when test="${results.tabularData}">
<table border="1">
<tr><c:forEach var="col" items="${results.tabularColumnNames}"><th><c:out value="${col}"/></th></c:forEach></tr>
<c:forEach var="row" items="${results.tabularRows}">
<tr><c:forEach var="cell" items="${row.columns}"><td><c:out value="${cell.asString}"/></td></c:forEach></tr>
</c:forEach>
</table>
</c:when>
<c:otherwise>
<table border="1">
<tr><th>Path</th><th>Revision</th><th>Author</th><th>Date</th><th>Changeset</th><th>Comment</th></tr>
<c:forEach var="group" items="${results.groups}">
<c:forEach var="rev" items="${group.items}" varStatus="st">
<tr<c:if test="${st.first}"> class="groupStart"</c:if>>
<td><a href="${ctx}/browse/${fe:urlEncode(repname)}/${fe:urlEncode(rev.path)}"><c:out value="${rev.path}"/></a></td>
<td><a href="${ctx}/browse/${fe:urlEncode(repname)}/${fe:urlEncode(rev.path)}?r=${fe:urlEncode(rev.revision)}"><c:out value="${rev.revision}"/></a></td>
<td><a href="${ctx}/author/${fe:urlEncode(repname)}/${fe:urlEncode(rev.author)}"><c:out value="${rev.author}"/></a></td>
<td><fe:formatDate value="${rev.dateValue}" pattern="yyyy-MM-dd HH:mm:ss"/></td>
<td><a href="${ctx}/changelog/${fe:urlEncode(repname)}?cs=${fe:urlEncode(rev.changeSetId)}"><c:out value="${rev.changeSetId}"/></a></td>
<td><fe:briefComment comment="${rev.comment}"/></td>
</tr>
</c:forEach>
</c:forEach>
</table>
</c:otherwise>
</c:choose>
<c:if test="${results.totalPages > 1}">
<p>${results.linkPrevious} ${results.linkFirst} ${results.firstEllipsis}
<c:forEach var="p" begin="${results.minPage}" end="${results.maxPage}">
<c:choose><c:when test="${p == results.thisPageNum}">${p}</c:when>
<c:otherwise><a href="${fn:escapeXml(results.baseUrl)}&amp;spage=${p}">${p}</a></c:otherwise></c:choose>
</c:forEach></p>
</c:if>
</c:if>
</body></html>
