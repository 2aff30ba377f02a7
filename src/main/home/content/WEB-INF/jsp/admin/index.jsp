<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>Administration</title></head><body>
<h1>Administration</h1>
<ul>
<li><a href="sysinfo.do">System info</a></li>
<li><a href="globalPerms!default.do">Global permissions</a></li>
<li><a href="repSecurity.do">Default repository permissions</a></li>
<li><a href="hostAuth!default.do">Host authentication</a></li>
<li><a href="authTest!default.do">Test the authentication setup</a></li>
<li><a href="sendTestEmail!default.do">Send a test e-mail</a></li>
<li><a href="userAdd.do">Add a user</a></li>
<li><a href="plugins.do">Plugins</a></li>
</ul>
<h2>Repositories</h2>
<table>
<ww:iterator value="cfg.repositoryArray" status="st">
<tr><td><ww:property value="name"/></td>
<td><ww:if test="enabled">enabled</ww:if><ww:else>disabled</ww:else></td>
<td><a href="toggleRepository.do?rep=<ww:property value="#st.index"/>&amp;enable=<ww:property value="!enabled"/>"><ww:if test="enabled">Disable</ww:if><ww:else>Enable</ww:else></a></td>
<td><a href="repSecurity.do?rep=<ww:property value="#st.index"/>">Permissions</a></td></tr>
</ww:iterator>
</table>
<form method="get" action="userEdit!default.do"><p><label>Edit user <input type="text" name="uname"></label> <input type="submit" value="Edit"></p></form>
</body></html>
