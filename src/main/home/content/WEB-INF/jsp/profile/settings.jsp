<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>Settings</title></head><body>
<h1>Settings of <ww:property value="profile.username"/></h1>
<p><a href="settings!default.do">Settings</a> | <a href="email.do">E-mail</a> | <a href="watches.do">Watches</a> | <a href="authorMappings.do">Author mappings</a></p>
<%@ include file="/WEB-INF/jsp/errors.jspf" %>
<form method="post" action="settings.do">
<p><label>Time zone <select name="profile.timezone"><option value="">default (<ww:property value="defaultTimezone"/>)</option>
<ww:iterator value="timezones"><option <ww:if test="top == profile.timezone">selected</ww:if>><ww:property/></option></ww:iterator></select></label></p>
<p><label>Tab width <input type="text" name="profile.tabwidth" value="<ww:property value="profile.tabwidth"/>"></label></p>
<p><label>Changesets a page <input type="text" name="profile.changesetsPerPage" value="<ww:property value="profile.changesetsPerPage"/>"></label></p>
<p><label>Files shown of a changeset <input type="text" name="profile.maxFilesPerChangeset" value="<ww:property value="profile.maxFilesPerChangeset"/>"></label></p>
<p><input type="submit" value="Save"></p>
</form>
</body></html>
