<%-- /admin/ : the administration index --%><% response.sendRedirect(request.getContextPath() + "/admin/index.do"); %>
