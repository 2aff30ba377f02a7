<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="fe" uri="/WEB-INF/fe.tld" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<html><head><title><c:out value="${title}"/></title></head><body>
<h1>Chart <a href="${ctx}/browse/${fe:urlEncode(fpath)}"><c:out value="${fpath}"/></a></h1>
<form method="get" action="${ctx}/chart/${fe:urlEncode(fpath)}">
<input type="hidden" name="wbjump" value="1">
<p>
<label>Type <select name="wbtype"><c:forEach var="o" items="${wbSpec.chartTypeOptions}">
<option value="${fn:escapeXml(empty o.value ? o.text : o.value)}"<c:if test="${o.selected}"> selected</c:if><c:if test="${o.disabled}"> disabled</c:if>><c:out value="${o.text}"/></option></c:forEach></select></label>
<label>Stack by <select name="wbstack"><c:forEach var="o" items="${wbSpec.stackTypeOptions}">
<option value="${fn:escapeXml(empty o.value ? o.text : o.value)}"<c:if test="${o.selected}"> selected</c:if><c:if test="${o.disabled}"> disabled</c:if>><c:out value="${o.text}"/></option></c:forEach></select></label>
<label>Branch <select name="wbbr"><option value=""></option><c:forEach var="b" items="${availableBranches}">
<option<c:if test="${b == wbSpec.branch}"> selected</c:if>><c:out value="${b}"/></option></c:forEach></select></label>
<label>Authors <select name="wbauthors" multiple><c:forEach var="o" items="${wbSpec.authorOptions}">
<option value="${fn:escapeXml(empty o.value ? o.text : o.value)}"<c:if test="${o.selected}"> selected</c:if>><c:out value="${o.text}"/></option></c:forEach></select></label>
<label>Extensions <select name="wbextn" multiple><c:forEach var="o" items="${wbSpec.extnOptions}">
<option value="${fn:escapeXml(empty o.value ? o.text : o.value)}"<c:if test="${o.selected}"> selected</c:if>><c:out value="${o.text}"/></option></c:forEach></select></label>
<label>From <input type="text" name="wbdate1" value="${fn:escapeXml(wbSpec.date1Str)}"></label>
<label>To <input type="text" name="wbdate2" value="${fn:escapeXml(wbSpec.date2Str)}"></label>
<label>Most items <input type="text" name="wbmaxitems" size="4" value="${wbSpec.maxItems}"></label>
<label>Rename <input type="text" name="wbrename" value="${fn:escapeXml(wbSpec.rename)}"></label>
<input type="submit" value="Show">
</p>
</form>
<h2><c:out value="${title}"/></h2>
<c:choose>
<c:when test="${noData}"><p>No data to chart.</p></c:when>
<c:otherwise>
<p><img src="${ctx}/chart${wbSpec.urlCommand}/${fe:urlEncode(fpath)}?authorHistoryChart=1" usemap="#authorHistoryMap" alt="<c:out value="${title}"/>"></p>
${authorHistoryMap}
</c:otherwise>
</c:choose>
</body></html>
