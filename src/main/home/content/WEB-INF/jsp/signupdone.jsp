<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>Signed up</title></head><body>
<h1>Signed up</h1>
<p>The user <ww:property value="user.username"/> was added. <a href="<%= request.getContextPath() %>/login">Log in</a></p>
</body></html>
