<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>Author mappings</title></head><body>
<h1>Author mappings</h1>
<p><a href="settings!default.do">Settings</a> | <a href="email.do">E-mail</a> | <a href="watches.do">Watches</a> | <a href="authorMappings.do">Author mappings</a></p>
<%@ include file="/WEB-INF/jsp/errors.jspf" %>
<table>
<ww:iterator value="mappedReps" id="r"><tr><td><ww:property/></td><td><ww:property value="getMappedAuthor(#r)"/></td>
<td><a href="authorMappings.do?rep=<ww:property/>">Change</a> <a href="deleteMapping.do?rep=<ww:property/>">Delete</a></td></tr></ww:iterator>
</table>
<ww:if test="rep != null">
<form method="post" action="editMapping.do">
<input type="hidden" name="rep" value="<ww:property value="rep"/>">
<p><label>In <ww:property value="rep"/> I am <select name="author">
<ww:iterator value="getAuthors(rep)"><option <ww:if test="top == author">selected</ww:if>><ww:property/></option></ww:iterator>
</select></label> <input type="submit" value="Save"></p>
</form>
</ww:if>
<ww:else>
<form method="get" action="authorMappings.do">
<p><label>Map my name in <select name="rep"><ww:iterator value="unmappedReps"><option><ww:property/></option></ww:iterator></select></label>
<input type="submit" value="Choose"></p>
</form>
</ww:else>
</body></html>
