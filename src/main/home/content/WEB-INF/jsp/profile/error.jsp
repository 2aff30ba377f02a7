<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>Profile</title></head><body>
<h1>Profile</h1>
<%@ include file="/WEB-INF/jsp/errors.jspf" %>
<p><a href="<%= request.getContextPath() %>/login">Log in</a></p>
</body></html>
