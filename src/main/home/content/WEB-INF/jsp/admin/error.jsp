<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>Administration</title></head><body>
<h1>Error</h1>
<%@ include file="/WEB-INF/jsp/errors.jspf" %>
<p><a href="<%= request.getContextPath() %>/admin/index.do">Administration</a></p>
</body></html>
