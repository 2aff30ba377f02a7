<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>Edit user</title></head><body>
<h1>Edit user <ww:property value="uname"/></h1>
<ww:if test="newlyAdded"><p class="message">The user was added.</p></ww:if>
<%@ include file="/WEB-INF/jsp/errors.jspf" %>
<form method="post" action="userEdit.do">
<input type="hidden" name="uname" value="<ww:property value="uname"/>">
<p><label>Display name <input type="text" name="user.displayName" value="<ww:property value="user.displayName"/>"></label></p>
<p><label>Email <input type="text" name="user.email" value="<ww:property value="user.email"/>"></label></p>
<%@ include file="/WEB-INF/jsp/admin/authtype.jspf" %>
<p><input type="submit" value="Save"></p>
</form>
<p><a href="userRename.do?uname=<ww:property value="uname"/>">Rename</a> | <a href="index.do">Administration</a></p>
</body></html>
