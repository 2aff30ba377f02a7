<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>Rename user</title></head><body>
<h1>Rename user <ww:property value="uname"/></h1>
<%@ include file="/WEB-INF/jsp/errors.jspf" %>
<form method="post" action="saveUserRename.do">
<input type="hidden" name="uname" value="<ww:property value="uname"/>">
<p><label>New username <input type="text" name="newname" value="<ww:property value="newname"/>"></label></p>
<p><input type="submit" value="Rename"></p>
</form>
<p><a href="index.do">Administration</a></p>
</body></html>
