<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>E-mail</title></head><body>
<h1>E-mail settings</h1>
<p><a href="settings!default.do">Settings</a> | <a href="email.do">E-mail</a> | <a href="watches.do">Watches</a> | <a href="authorMappings.do">Author mappings</a></p>
<%@ include file="/WEB-INF/jsp/errors.jspf" %>
<form method="post" action="updateEmail.do">
<p><label>Display name <input type="text" name="displayName" value="<ww:property value="displayName"/>"></label></p>
<p><label>E-mail <input type="text" name="email" value="<ww:property value="email"/>"></label></p>
<p>Format:
<label><input type="radio" name="profile.emailFormat" value="0" <ww:if test="profile.emailFormat == 0">checked</ww:if>> text</label>
<label><input type="radio" name="profile.emailFormat" value="1" <ww:if test="profile.emailFormat == 1">checked</ww:if>> HTML</label></p>
<p><input type="submit" value="Save"></p>
</form>
</body></html>
