<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>Add a user</title></head><body>
<h1>Add a user</h1>
<%@ include file="/WEB-INF/jsp/errors.jspf" %>
<form method="post" action="saveUserAdd.do">
<p><label>Username <input type="text" name="user.username" value="<ww:property value="user.username"/>"></label></p>
<p><label>Display name <input type="text" name="user.displayName" value="<ww:property value="user.displayName"/>"></label></p>
<p><label>Email <input type="text" name="user.email" value="<ww:property value="user.email"/>"></label></p>
<%@ include file="/WEB-INF/jsp/admin/authtype.jspf" %>
<p><label>Password (built-in users) <input type="password" name="password"></label></p>
<p><label>Password again <input type="password" name="password2"></label></p>
<p><input type="submit" value="Add"></p>
</form>
<p><a href="index.do">Administration</a></p>
</body></html>
