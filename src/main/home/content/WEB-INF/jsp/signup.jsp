<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>Sign up</title></head><body>
<h1>Sign up</h1>
<%@ include file="/WEB-INF/jsp/errors.jspf" %>
<form method="post" action="saveSignup.do">
<input type="hidden" name="captchaid" value="<ww:property value="captchaid"/>">
<p><label>Username <input type="text" name="user.username" value="<ww:property value="user.username"/>"></label></p>
<p><label>Display name <input type="text" name="user.displayName" value="<ww:property value="user.displayName"/>"></label></p>
<p><label>Email <input type="text" name="user.email" value="<ww:property value="user.email"/>"></label></p>
<p><label>Password <input type="password" name="password"></label></p>
<p><label>Password again <input type="password" name="password2"></label></p>
<p><img src="captcha.do?captchaid=<ww:property value="captchaid"/>" alt="captcha"></p>
<p><label>The word in the image <input type="text" name="captchaResponse"></label></p>
<p><input type="submit" value="Sign up"></p>
</form>
</body></html>
