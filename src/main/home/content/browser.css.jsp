<%@ page contentType="text/css; charset=UTF-8" import="java.util.*,java.io.InputStream,com.evbevex.fisheye.vis.LineCountChart" %><%
    // annotation colours: one rule per key of vis/colours.properties (the keys are the class selectors)
    Properties colours = new Properties();
    InputStream in = LineCountChart.class.getResourceAsStream("colours.properties");
    if (in != null) {
        try { colours.load(in); } finally { in.close(); }
    }
    for (String key : new TreeSet<String>(colours.stringPropertyNames())) {
        out.println(key + " { background-color: #" + colours.getProperty(key) + "; }");
    }
%>
.src { font-family: monospace; white-space: pre; }
.hl_comment { color: #808080; font-style: italic; }
.hl_keyword { color: #000080; font-weight: bold; }
.hl_string { color: #008000; }
.hl_tag { color: #800080; }
.ediffChangedA { background-color: #ffb0b0; }
.ediffChangedB { background-color: #b0ffb0; }
.diffRemoved { background-color: #ffe0e0; }
.diffAdded { background-color: #e0ffe0; }
.error { color: #c00000; }
