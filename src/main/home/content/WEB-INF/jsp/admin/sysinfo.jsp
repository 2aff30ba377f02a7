<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ww" uri="/webwork" %>
<html><head><title>System info</title></head><body>
<h1>System info</h1>
<table>
<tr><th>Application home</th><td><ww:property value="fisheyeHome"/></td></tr>
<tr><th>Instance directory</th><td><ww:property value="fisheyeInst"/></td></tr>
<tr><th>Licence</th><td><ww:property value="license.ownerStatement"/></td></tr>
<tr><th>Java</th><td><ww:property value="javaVersion"/> (<ww:property value="javaVendor"/>, <ww:property value="javaRuntimeName"/>)</td></tr>
<tr><th>JVM</th><td><ww:property value="javaVMName"/> <ww:property value="JVMImplementationVersion"/> (specification <ww:property value="JVMVersion"/>, <ww:property value="JVMVendor"/>)</td></tr>
<tr><th>Operating system</th><td><ww:property value="OSInfo"/> (<ww:property value="OSArch"/>)</td></tr>
<tr><th>Total memory</th><td><ww:property value="totalMemory"/></td></tr>
<tr><th>Free memory</th><td><ww:property value="freeMemory"/> (<ww:property value="freeMemoryPcStr"/>; used <ww:property value="usedMemoryPcStr"/>)</td></tr>
<tr><th>Repositories</th><td><ww:property value="cfg.repositoryArray.length"/></td></tr>
</table>
<p><a href="sysinfo!forceGC.do">Collect garbage</a> | <a href="index.do">Administration</a></p>
</body></html>
