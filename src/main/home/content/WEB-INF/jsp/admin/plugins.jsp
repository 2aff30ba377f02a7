<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>Plugins</title></head><body>
<h1>Plugins</h1>
<%@ include file="/WEB-INF/jsp/errors.jspf" %>
<p>Plugin directory: <ww:property value="pluginDirectoryPath"/> <a href="plugins.do?reload=true">Look for new plugins</a></p>
<ww:iterator value="plugins">
<div class="plugin">
<h2><ww:property value="name"/> (<ww:property value="key"/>)<ww:if test="newlyFound"> new</ww:if></h2>
<p><ww:property value="description"/></p>
<p><ww:property value="state"/>. <ww:property value="errorMessage"/>
<ww:if test="actionParameters != null"><a href="plugins.do?<ww:property value="actionParameters"/>"><ww:property value="actionName"/></a></ww:if></p>
<ul>
<ww:iterator value="modules"><li><ww:property value="name"/> (<ww:property value="key"/>): <ww:property value="state"/> <ww:property value="errorMessage"/>
<ww:if test="actionParameters != null"><a href="plugins.do?<ww:property value="actionParameters"/>"><ww:property value="actionName"/></a></ww:if></li></ww:iterator>
</ul>
</div>
</ww:iterator>
<p><a href="index.do">Administration</a></p>
</body></html>
