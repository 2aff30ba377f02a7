<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>Repository permissions</title></head><body>
<h1>Permissions: <ww:if test="default">repository defaults</ww:if><ww:else><ww:property value="repname"/></ww:else></h1>
<%@ include file="/WEB-INF/jsp/errors.jspf" %>
<form method="post" action="saveRepSecurity.do">
<input type="hidden" name="rep" value="<ww:property value="rep"/>">
<p>Anonymous access:
<label><input type="radio" name="allowAnon" value="1" <ww:if test="allowAnon == 1">checked</ww:if>> allowed</label>
<label><input type="radio" name="allowAnon" value="0" <ww:if test="allowAnon == 0">checked</ww:if>> not allowed</label>
<label><input type="radio" name="allowAnon" value="2" <ww:if test="allowAnon == 2">checked</ww:if>> as the defaults say</label></p>
<p><label>LDAP filter <input type="text" name="ldapFilter" value="<ww:property value="ldapFilter"/>"></label>
<label>match on <input type="text" name="matchType" value="<ww:property value="matchType"/>"></label></p>
<p><label>Required host group <input type="text" name="requiredGroup" value="<ww:property value="requiredGroup"/>"></label></p>
<p><label>Custom constraint <input type="text" name="customRestriction" value="<ww:property value="customRestriction"/>"></label></p>
<h2>Groups with access</h2>
<ww:iterator value="groupsCache"><input type="hidden" name="groupsCache" value="<ww:property/>"></ww:iterator>
<ww:if test="groupsCache.empty"><input type="hidden" name="groupsCacheEmpty" value="true"></ww:if>
<p><select name="deleteGroups" multiple><ww:iterator value="groupsCache"><option><ww:property/></option></ww:iterator></select>
<input type="submit" name="leave" value="Remove"></p>
<p><select name="addGroups" multiple><ww:iterator value="availableGroups"><option><ww:property/></option></ww:iterator></select>
<input type="submit" name="join" value="Add"></p>
<p><input type="submit" value="Save"> <input type="submit" name="cancel" value="Cancel"></p>
</form>
</body></html>
