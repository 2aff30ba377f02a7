<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>Administration login</title></head><body>
<h1>Administration login</h1>
<%@ include file="/WEB-INF/jsp/errors.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/admin/login.do">
<p><label>Administration password <input type="password" name="password"></label></p>
<p><input type="submit" value="Log in"></p>
</form>
</body></html>
