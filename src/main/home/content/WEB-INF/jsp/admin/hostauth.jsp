<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>Host authentication</title></head><body>
<h1>Host authentication</h1>
<%@ include file="/WEB-INF/jsp/errors.jspf" %>
<form method="post" action="hostAuth.do">
<p><label>Domain <input type="text" name="hostauth.domain" value="<ww:property value="hostauth.domain"/>"></label></p>
<p><label>Required group <input type="text" name="hostauth.requiredGroup" value="<ww:property value="hostauth.requiredGroup"/>"></label></p>
<p>Add users on their first login:
<label><input type="radio" name="hostauth.autoAdd" value="true" <ww:if test="hostauth.autoAdd">checked</ww:if>> yes</label>
<label><input type="radio" name="hostauth.autoAdd" value="false" <ww:if test="!hostauth.autoAdd">checked</ww:if>> no</label></p>
<p><label>Permission cache time <input type="text" name="hostauth.positiveCacheTtl" value="<ww:property value="hostauth.positiveCacheTtl"/>"></label></p>
<p><input type="submit" value="Save"></p>
</form>
<p><a href="index.do">Administration</a></p>
</body></html>
