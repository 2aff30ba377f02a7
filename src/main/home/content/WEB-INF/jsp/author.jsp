<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fe" uri="/WEB-INF/fe.tld" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="rep" value="${fe:urlEncode(repname)}"/>
<html><head><title>Author <c:out value="${author}"/></title></head><body>
<h1>Author <c:out value="${author}"/> in <a href="${ctx}/browse/${rep}"><c:out value="${repname}"/></a></h1>
<p><a href="${ctx}/changelog/~author=${fe:urlEncode(author)}/${rep}">Changelog</a>
| <a href="${ctx}/search/${rep}?author=${fe:urlEncode(author)}">Search</a></p>
<p><img src="${ctx}/author/${fe:urlEncode(fpath)}?authorHistoryChart=1" alt="line count history"></p>
<h2>Recent changesets</h2>
<table border="1">
<tr><th>Changeset</th><th>Date</th><th>Author</th><th>Comment</th></tr>
<c:forEach var="cs" items="${action.recentChangeSets}">
<tr><td><a href="${ctx}/changelog/${rep}?cs=${fe:urlEncode(cs.id)}"><c:out value="${cs.id}"/></a></td>
<td><fe:formatDate value="${cs.dateValue}" pattern="yyyy-MM-dd HH:mm:ss"/></td>
<td><c:out value="${cs.author}"/></td>
<td><fe:briefComment comment="${cs.comment}"/></td></tr>
</c:forEach>
</table>
</body></html>
