/*
 * Renders API results as plain XML elements for URL-style requests: the command comes from the
 * path info and parameters are read by name from the query, so the pos argument of the get*Param
 * methods is ignored. Struct attributes become XML attributes on the start tag, members and array
 * members become child elements, and the openArray, closeArray, openArrayValue and closeArrayValue
 * hooks write nothing.
 */
package com.evbevex.fisheye.api;

import com.evbevex.fisheye.util.ISO8601DateHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RestApiHandler extends BaseApiHandler {

    /**
     * Maps public path names to the names the implementation dispatches on; a path without an
     * entry is used as given.
     */
    private static final Map<String, String> COMMAND_MAP = new HashMap<String, String>();

    static {
        COMMAND_MAP.put("repositories", "listRepositories");
        COMMAND_MAP.put("paths", "listPaths");
        COMMAND_MAP.put("revision", "getRevision");
        COMMAND_MAP.put("pathHistory", "listPathHistory");
        COMMAND_MAP.put("changeset", "getChangeset");
        COMMAND_MAP.put("changesetBounds", "getChangesetBounds");
        COMMAND_MAP.put("changesets", "listChangesets");
        COMMAND_MAP.put("query", "query");
        COMMAND_MAP.put("tags", "listTagsForRevision");
    }


    public String parseCommand() throws IOException {
        String pi = context.getPathInfo();
        if (pi == null) {
            // sendError has already written the response, and the null return tells the caller to
            // stop.
            sendError("no command specified");
            return null;
        }
        // Example: path info "/changesets" is stripped to "changesets" and mapped to
        // "listChangesets"; "/changesets/x" has no entry and comes back as "changesets/x".
        if (pi.startsWith("/"))
            pi = pi.substring(1);
        String trans = COMMAND_MAP.get(pi);
        if (trans != null)
            pi = trans;
        return pi;
    }

    public String getStringParam(int pos, String name) {
        String v = context.getParameter(name);
        return v;
    }

    public Long getDateParam(int pos, String name) {
        String v = context.getParameter(name);
        // An absent parameter is not an error; only a present but unparseable value adds a
        // message.
        if (v == null)
            return null;

        try {
            return ISO8601DateHelper.parse(v).getTime();
        } catch (ISO8601DateHelper.InvalidDateException e) {
            ApiImplementation.logApiException(e);
            mErrorMessages.add("parameter '" + name + "' was not a date: " + e.getMessage());
            return null;
        }
    }

    public Long getLongParam(int pos, String name) {
        String v = context.getParameter(name);
        if (v == null)
            return null;

        try {
            // Example: "42" gives 42, while "4.2" or "" throws NumberFormatException and leaves a
            // message naming the parameter.
            return new Long(v);
        } catch (NumberFormatException e) {
            ApiImplementation.logApiException(e);
            mErrorMessages.add("parameter '" + name + "' was not a long/integer: " + e.getMessage());
            return null;
        }
    }


    public void openArrayMember(String name) {
        out.print("<");
        out.print(name);
        out.println(">");
    }

    public void closeArrayMember(String name) {
        out.print("</");
        out.print(name);
        out.println(">");
    }

    public void openArray() {

    }

    public void closeArray() {


    }

    public void openArrayValue() {

    }

    public void closeArrayValue() {

    }

    /**
     * Writes only "<name" without the closing bracket so that attribute writes can append
     * name="value" pairs; openStruct1 or closeStruct0 must follow to end the tag.
     */
    public void openStruct0(String name) {
        out.print("<");
        out.print(name);
    }

    public void openStruct1() {
        out.print(">");
    }

    /**
     * Self-closes the open start tag, so the name is not needed: openStruct0("repo"),
     * writeTextAttribute("name", "main"), closeStruct0 gives <repo name="main"/>.
     */
    public void closeStruct0(String name) {
        out.print("/>");
    }

    public void closeStruct(String name) {
        out.print("</");
        out.print(name);
        out.println(">");
    }

    protected void closeResponse() {
        out.println("</response>");
    }

    protected void openResponse() {
        out.print("<response>");
    }

    public void writeTextValue(String value) throws IOException {
        out.print("<string>");
        xmlEscape(out, value);
        out.println("</string>");
    }

    public void writeBooleanValue(boolean value) {
        out.print("<boolean>");
        out.print(value ? "true" : "false");
        out.println("</boolean>");
    }


    public void writeTextMember(String name, String value) throws IOException {
        writeMember(name, value);
    }

    public void writeTextAttribute(String name, String value) throws IOException {
        writeAttribute(name, value);
    }

    public void writeBooleanAttribute(String name, boolean value) throws IOException {
        writeAttribute(name, (value ? "true" : "false"));
    }

    public void writeDateAttribute(String name, long value) throws IOException {
        writeAttribute(name, ISO8601DateHelper.toIsoDate(value));
    }

    public void writeDateMember(String name, long value) throws IOException {
        writeMember(name, ISO8601DateHelper.toIsoDate(value));
    }

    public void writeIntAttribute(String name, int value) throws IOException {
        writeAttribute(name, Integer.toString(value));
    }

    public void writeIntMember(String name, int value) throws IOException {
        writeMember(name, Integer.toString(value));
    }

    /**
     * Only valid while a start tag is still open, between openStruct0 and openStruct1 or
     * closeStruct0; the name is written as given and only the value goes through xmlEscape.
     */
    private void writeAttribute(String name, String value) throws IOException {
        out.print(" ");
        out.print(name);
        out.print("=\"");
        xmlEscape(out, value);
        out.print("\"");
    }

    private void writeMember(String name, String value) throws IOException {
        // Member names may come from data such as map keys, so they are first turned into legal
        // element names.
        name = sanitizeName(name);
        out.write("<");
        out.write(name);
        out.write(">");
        xmlEscape(out, value);
        out.write("</");
        out.write(name);
        out.write(">");

    }

    /**
     * A copy is made only at the first bad character, so an already valid name is returned as the
     * same String. Example: "1st col" becomes "_st_col", since the leading digit fails the
     * first-character rule and the space fails the later one. Replacement is one-for-one, so
     * length is kept, and an empty name comes back empty.
     */
    private static String sanitizeName(String columnName) {
        StringBuffer sb = null;
        for (int i = 0; i < columnName.length(); i++) {
            char c = columnName.charAt(i);
            boolean okay = i == 0
                    ? Character.isLetter(c) || c == '_'
                    : Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';

            if (!okay) {
                if (sb == null) sb = new StringBuffer(columnName);
                sb.setCharAt(i, '_');
            }
        }
        return sb == null ? columnName : sb.toString();
    }

    /**
     * Reached through sendError with no <response> wrapper, so the whole body is a single <error>
     * element.
     */
    protected void writeError(String msg) throws IOException {
        out.write("<error>");
        xmlEscape(out, msg);
        out.write("</error>");
    }
}
