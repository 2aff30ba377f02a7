<%@ include file="pagehead.jspf" %>
<html><head><title>Unified patches</title></head><body>
<h1>Unified patches</h1>
<c:forEach var="e" items="${errors}"><p class="error">${fe:escape(e)}</p></c:forEach>
<p>${fe:escape(requestScope['javax.servlet.forward.request_uri'])} answers a unified patch (text/plain) of a file, or of every file under a
directory, given one of:</p>
<ul>
<li><code>csid=ID</code>: the changes of changeset ID under this path</li>
<li><code>r1=A&amp;r2=B</code>: from revision A to revision B</li>
</ul>
<p>and the options: <code>u=N</code> lines of context (default 3); <code>w</code>, <code>b</code>, <code>B</code> ignore all white
space, changes in white space, blank lines; <code>N</code> absent files as empty; <code>R</code> recurse into subdirectories
(the default), <code>l</code> this directory only; <code>k=OPT</code> keyword expansion (CVS).</p>
<form method="get" action="">Changeset <input type="text" name="csid"> <input type="submit" value="Get patch"></form>
<form method="get" action="">Revisions <input type="text" name="r1" size="8"> to <input type="text" name="r2" size="8">
context <input type="text" name="u" size="3" value="3"> <label><input type="checkbox" name="w"> ignore white space</label>
<input type="submit" value="Get patch"></form>
</body></html>
