<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="fe" uri="/WEB-INF/fe.tld" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<html><head><title>RSS feed for <c:out value="${cpath}"/></title></head><body>
<h1>RSS feed for <a href="${ctx}/browse/${fe:urlEncode(fpath)}"><c:out value="${cpath}"/></a></h1>
<p>Feed: <a href="${fn:escapeXml(feedUrl)}"><c:out value="${feedUrl}"/></a></p>
<form method="post" action="${ctx}/rsscfg/${fe:urlEncode(fpath)}">
<input type="hidden" name="submitted" value="1">
<input type="hidden" name="cpath" value="${fn:escapeXml(cpath)}">
<p><label><input type="checkbox" name="recurse"<c:if test="${recurse}"> checked</c:if>> include subdirectories</label></p>
<p><label>Time span <input type="text" name="span" value="${fn:escapeXml(span)}"></label> (default <c:out value="${defaultSpan}"/>)</p>
<p><label>Most changes <input type="text" name="maxret" value="${maxret}"></label> (default ${defaultMaxret})</p>
<p><label>Branch <select name="wbbr"><option value=""></option><c:forEach var="b" items="${availableBranches}">
<option<c:if test="${b == wbSpec.branch}"> selected</c:if>><c:out value="${b}"/></option></c:forEach></select></label>
<label>Author <select name="wbauthor"><option value=""></option><c:forEach var="a" items="${availableAuthors}">
<option<c:if test="${a == wbSpec.author}"> selected</c:if>><c:out value="${a}"/></option></c:forEach></select></label>
<label>Tag <input type="text" name="wbtag" value="${fn:escapeXml(wbSpec.tag)}"></label>
<label>Date <input type="text" name="wbdate" value="${fn:escapeXml(wbSpec.dateStr)}"></label></p>
<c:choose>
<c:when test="${requiresAuth}"><p>The feed carries your login (the repository needs one).</p></c:when>
<c:when test="${authAllowed}"><p><label><input type="checkbox" name="isPreCooked"<c:if test="${isPreCooked}"> checked</c:if>> carry my login in the feed URL</label></p></c:when>
</c:choose>
<p><input type="submit" value="Make feed URL"></p>
</form>
</body></html>
