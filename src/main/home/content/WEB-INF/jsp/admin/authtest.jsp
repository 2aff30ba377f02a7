<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>Test authentication</title></head><body>
<h1>Test the authentication setup</h1>
<form method="post" action="authTest.do">
<p><label>Username <input type="text" name="username" value="<ww:property value="username"/>"></label></p>
<p><label>Password <input type="password" name="password"></label></p>
<p><input type="submit" value="Test"></p>
</form>
<ww:if test="hasResults">
<ul>
<ww:iterator value="results.results"><li class="<ww:if test="success">success</ww:if><ww:else>failure</ww:else>"><ww:property value="message"/></li></ww:iterator>
</ul>
<pre><ww:property value="results.debug"/></pre>
</ww:if>
<p><a href="index.do">Administration</a></p>
</body></html>
