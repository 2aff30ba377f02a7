<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>Global permissions</title></head><body>
<h1>Global permissions</h1>
<%@ include file="/WEB-INF/jsp/errors.jspf" %>
<form method="post" action="globalPerms.do">
<p>Anonymous access:
<label><input type="radio" name="allowAnon" value="true" <ww:if test="allowAnon">checked</ww:if>> allowed</label>
<label><input type="radio" name="allowAnon" value="false" <ww:if test="!allowAnon">checked</ww:if>> not allowed</label></p>
<p><input type="submit" value="Save"></p>
</form>
<p><a href="index.do">Administration</a></p>
</body></html>
