<%@ page contentType="application/rss+xml; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fe" uri="/WEB-INF/fe.tld" %><?xml version="1.0" encoding="UTF-8"?>
<c:set var="fp" value="${fe:urlEncode(fpath)}"/><c:set var="rp" value="${fe:urlEncode(repname)}"/><rss version="2.0">
<channel>
<title>Changes to ${fe:escape(fpath.path)}</title>
<link>${siteurl}changelog/${fp}</link>
<description>Recent changesets touching ${fe:escape(fpath.path)}</description>
<c:forEach var="cs" items="${changes}">
<item>
<title>${fe:escape(cs.id)} by ${fe:escape(cs.author)}: ${fe:escape(cs.comment)}</title>
<link>${siteurl}changelog/${fp}?cs=${fe:urlEncode(cs.id)}</link>
<guid isPermaLink="false">${rp}:${fe:escape(cs.id)}</guid>
<author>${fe:escape(cs.author)}</author>
<pubDate><fe:formatDate value="${cs.dateValue}" pattern="EEE, dd MMM yyyy HH:mm:ss Z" timeZone="GMT"/></pubDate>
<description>${fe:escape(fe:escape(cs.comment))}&lt;ul&gt;<c:forEach var="f" items="${cs.revisionInfos}">&lt;li&gt;${fe:escape(f.path.path)} ${fe:escape(f.revision)}&lt;/li&gt;</c:forEach>&lt;/ul&gt;</description>
</item>
</c:forEach>
</channel>
</rss>
