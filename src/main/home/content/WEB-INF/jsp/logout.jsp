<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<html><head><title>Log out</title></head><body>
<h1>Log out</h1>
<% String err = (String) request.getAttribute("errormsg");
   if (err != null) { %><p class="error"><%= StringEscapeUtils.escapeHtml(err) %></p><% } %>
<% if (request.getAttribute("wasLogout") != null) { %>
<p>You are logged out.</p>
<form method="post" action="<%= request.getContextPath() %>/logout">
<input type="hidden" name="logout2" value="1">
<p><label><input type="checkbox" name="rm"> Also end the logins remembered on other computers</label></p>
<p><label><input type="checkbox" name="pc"> Also end the logins of saved feed and script URLs</label></p>
<p><input type="submit" value="End them"></p>
</form>
<% } else if (request.getAttribute("wasLogout2") != null) { %>
<p>Your session has ended, and the logins you chose were ended too.</p>
<% } %>
<p><a href="<%= request.getContextPath() %>/login">Log in</a></p>
</body></html>
