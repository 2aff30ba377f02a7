<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="fe" uri="/WEB-INF/fe.tld" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<html><head><title>Watch <c:out value="${cpath}"/></title></head><body>
<h1>Watch <a href="${ctx}/browse/${fe:urlEncode(fpath)}"><c:out value="${cpath}"/></a></h1>
<c:choose>
<c:when test="${!loggedIn}">
<c:set var="uri" value="${requestScope['fisheye.forward.request_uri']}"/>
<c:if test="${empty uri}"><c:set var="uri" value="${requestScope['javax.servlet.forward.request_uri']}"/></c:if>
<p><a href="${ctx}/login?origUrl=${fe:urlEncode(uri)}">Log in</a> to watch this path.</p>
</c:when>
<c:when test="${!isWatchesEnabled}">
<p>Watches are not enabled (no SMTP server is set up, or the repository has watches off).</p>
</c:when>
<c:otherwise>
<c:choose>
<c:when test="${currentWatch != null}">
<p>You are watching <c:out value="${currentWatch.rep}"/>/<c:out value="${currentWatch.path}"/><c:if test="${currentWatch.constraint != null}"> (${currentWatch.constraint.displayString})</c:if>.</p>
</c:when>
<c:otherwise><p>You are not watching this path.</p></c:otherwise>
</c:choose>
<p>Mail goes to <c:out value="${user.email}"/>,
<c:choose><c:when test="${userProfile.nightlyWatchMode}">once a day</c:when><c:otherwise>for each changeset</c:otherwise></c:choose>,
as <c:choose><c:when test="${userProfile.htmlEmailFormat}">HTML</c:when><c:otherwise>plain text</c:otherwise></c:choose>.</p>
<form method="post" action="${ctx}/watchcfg/${fe:urlEncode(fpath)}">
<input type="hidden" name="cpath" value="${fn:escapeXml(cpath)}">
<p><label>Branch <select name="wbbr"><option value=""></option><c:forEach var="b" items="${availableBranches}">
<option<c:if test="${b == wbSpec.branch}"> selected</c:if>><c:out value="${b}"/></option></c:forEach></select></label>
<label>Author <select name="wbauthor"><option value=""></option><c:forEach var="a" items="${availableAuthors}">
<option<c:if test="${a == wbSpec.author}"> selected</c:if>><c:out value="${a}"/></option></c:forEach></select></label>
<label>Tag <input type="text" name="wbtag" value="${fn:escapeXml(wbSpec.tag)}"></label></p>
<p><button type="submit" name="submitted" value="add">Watch</button>
<c:if test="${currentWatch != null}"><button type="submit" name="submitted" value="remove">Stop watching</button></c:if></p>
</form>
</c:otherwise>
</c:choose>
</body></html>
