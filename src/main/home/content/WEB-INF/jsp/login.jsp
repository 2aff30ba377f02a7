<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<html><head><title>Log in</title></head><body>
<h1>Log in</h1>
<% String err = (String) request.getAttribute("errormsg");
   String orig = (String) request.getAttribute("origUrl");
   if (err != null) { %><p class="error"><%= StringEscapeUtils.escapeHtml(err) %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/login">
<% if (orig != null) { %><input type="hidden" name="origUrl" value="<%= StringEscapeUtils.escapeHtml(orig) %>"><% } %>
<p><label>Username <input type="text" name="username"></label></p>
<p><label>Password <input type="password" name="password"></label></p>
<p><label><input type="checkbox" name="rememberme"> Remember me</label></p>
<p><input type="submit" value="Log in"></p>
</form>
</body></html>
