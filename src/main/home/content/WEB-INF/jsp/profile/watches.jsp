<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>Watches</title></head><body>
<h1>Watches</h1>
<p><a href="settings!default.do">Settings</a> | <a href="email.do">E-mail</a> | <a href="watches.do">Watches</a> | <a href="authorMappings.do">Author mappings</a></p>
<%@ include file="/WEB-INF/jsp/errors.jspf" %>
<p>E-mails go to <ww:property value="email"/>.</p>
<table>
<ww:iterator value="watches"><tr><td><ww:property value="rep"/></td><td><ww:property value="path"/></td>
<td><a href="deleteWatch.do?watchID=<ww:property value="id"/>">Delete</a></td></tr></ww:iterator>
</table>
<form method="post" action="updateWatchSettings.do">
<p>Send:
<label><input type="radio" name="profile.watchMode" value="0" <ww:if test="profile.watchMode == 0">checked</ww:if>> one e-mail a change</label>
<label><input type="radio" name="profile.watchMode" value="1" <ww:if test="profile.watchMode == 1">checked</ww:if>> a nightly digest</label></p>
<p><input type="submit" value="Save"></p>
</form>
</body></html>
