<%@ include file="pagehead.jspf" %><c:set var="q" value="${empty queryStrSuffix ? '' : '?'}${queryStrSuffix}"/>
<ul class="dirs">
<c:forEach var="dir" items="${repository.dirTree.subDirs}">
<li><a href="${ctx}/${targetCommand}${wb}/${rp}/${fe:urlEncode(dir.path)}${q}">${fe:escape(dir.path.name)}/</a><c:forEach var="sub" items="${dir.singeDirSubTreeList}"> <a href="${ctx}/${targetCommand}${wb}/${rp}/${fe:urlEncode(sub.path)}${q}">${fe:escape(sub.path.name)}/</a></c:forEach></li>
</c:forEach>
</ul>
