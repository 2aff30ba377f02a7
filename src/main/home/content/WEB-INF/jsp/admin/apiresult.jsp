<%@ page trimDirectiveWhitespaces="true" %><%
    response.setContentType(request.getAttribute("contentType") + "; charset=UTF-8");
    out.write((String) request.getAttribute("resultBody"));
%>
