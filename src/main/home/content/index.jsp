<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.Iterator, com.evbevex.fisheye.rep.RepositoryHandle, com.evbevex.fisheye.web.tags.ExpressionUtil" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<html><head><title>Repositories</title></head><body>
<h1>Repositories</h1>
<ul>
<% for (Iterator it = ExpressionUtil.repositories(request).iterator(); it.hasNext();) {
       String name = ((RepositoryHandle) it.next()).getName(); %>
<li><a href="<%= request.getContextPath() %>/browse/<%= ExpressionUtil.urlEncode(name) %>/"><%= StringEscapeUtils.escapeHtml(name) %></a></li>
<% } %>
</ul>
</body></html>
