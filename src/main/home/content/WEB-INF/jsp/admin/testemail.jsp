<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>Test e-mail</title></head><body>
<h1>Send a test e-mail</h1>
<%@ include file="/WEB-INF/jsp/errors.jspf" %>
<form method="post" action="sendTestEmail.do">
<p><label>To <input type="text" name="to" value="<ww:property value="to"/>"></label></p>
<p><label>Subject <input type="text" name="subject" value="<ww:property value="subject"/>"></label></p>
<p><label>Message <textarea name="message"><ww:property value="message"/></textarea></label></p>
<p><input type="submit" value="Send"></p>
</form>
<ww:if test="maillog != null"><h2>Mail log</h2><pre><ww:property value="maillog"/></pre></ww:if>
<p><a href="index.do">Administration</a></p>
</body></html>
