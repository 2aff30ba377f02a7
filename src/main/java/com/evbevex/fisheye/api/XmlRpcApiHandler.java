/*
 * Reads an XML-RPC methodCall from the request body and writes the result as an XML-RPC
 * methodResponse. parseCommand builds the document once and keeps its <param> elements; each
 * get*Param call then picks a parameter by position and checks the type element inside its
 * <value>, using the name only in error messages. Structs, attributes and members all map onto
 * <struct> and <member> elements, and array members become members whose value is an <array>.
 */
package com.evbevex.fisheye.api;

import com.evbevex.fisheye.util.ISO8601DateHelper;

import java.io.IOException;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * XML-RPC Parser
 */
public class XmlRpcApiHandler extends BaseApiHandler {

    /**
     * Null until parseCommand finds a <params> element; without one, every parameter reads as
     * absent.
     */
    private Elements mParams;


    public String parseCommand() throws IOException {
        Document doc;
        try {
            // no DTDs or external entities in incoming requests
            XMLReader reader = XMLReaderFactory.createXMLReader();
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Builder builder = new Builder(reader);
            // Both parse failures and a reader that rejects one of the features above end in
            // sendError and a null command.
            doc = builder.build(context.getReader());
        } catch (ParsingException e) {
            ApiImplementation.logApiException(e);
            sendError("error parsing request: " + e.getMessage());
            return null;
        } catch (SAXException e) {
            ApiImplementation.logApiException(e);
            sendError("error parsing request: " + e.getMessage());
            return null;
        }
        Element root = doc.getRootElement();
        // Only the local name is compared, so a namespaced methodCall root is accepted too.
        if (!"methodCall".equals(root.getLocalName())) {
            sendError("you need to send a <methodCall>");
            return null;
        }
        Element methodName = root.getFirstChildElement("methodName");
        if (methodName == null) {
            sendError("you need to specify a <methodName>");
            return null;
        }
        Element params = root.getFirstChildElement("params");
        if (params != null) {
            mParams = params.getChildElements("param");
        }
        return methodName.getValue();
    }

    public String getStringParam(int pos, String name) {
        Element element = getParamValue(pos, name, "string");
        if (element == null) {
            return null;
        }
        return element.getValue();
    }

    public Long getDateParam(int pos, String name) {
        Element element = getParamValue(pos, name, "dateTime.iso8601");
        if (element == null) {
            return null;
        }
        String v = element.getValue();
        try {
            return ISO8601DateHelper.parse(v).getTime();
        } catch (ISO8601DateHelper.InvalidDateException e) {
            ApiImplementation.logApiException(e);
            mErrorMessages.add("parameter '" + name + "' was not a date: " + e.getMessage());
            return null;
        }
    }

    public Long getLongParam(int pos, String name) {
        // Both <i4> and <int> holders are accepted; for example <value><int>7</int></value> yields
        // 7.
        Element element = getParamValue(pos, name, "i4");
        if (element == null) {
            element = getParamValue(pos, name, "int");
        }
        if (element == null) {
            return null;
        }
        try {
            // Parsed as a long, so digits beyond the 32-bit range of XML-RPC integers are still
            // accepted.
            return new Long(element.getValue());
        } catch (NumberFormatException e) {
            ApiImplementation.logApiException(e);
            mErrorMessages.add("parameter '" + name + "' was not an integer/long");
            return null;
        }
    }

    /**
     * Returns the element whose text holds the value, or null with a message added, except that a
     * position past the given params returns null with no message.
     */
    private Element getParamValue(int pos, String name, String type) {
        int nGiven = mParams == null ? 0 : mParams.size();
        if (pos >= nGiven) {
            // a missing parameter is not an error here
            return null;
        }
        Element param = mParams.get(pos);
        Element value = param.getFirstChildElement("value");

        if (value == null) {
            mErrorMessages.add("<param> missing <value>");
            return null;
        }

        int ntypes = value.getChildElements().size();
        // A <value> with no child element counts as a string, and the <value> itself is returned
        // so getValue yields its text.
        if (ntypes == 0) {
            // no type, only if string should be okay....
            if (type.equals("string")) {
                return value;
            } else {
                mErrorMessages.add("Expected " + type +
                        ". Parameter '" + name + "' was a" +
                        "non-string instead (argument number " + (pos + 1) + ").");
                return null;
            }
        } else if (ntypes != 1) {
            mErrorMessages.add("Too many types in <value>, expected " + type + ". Parameter '" + name + "' (argument number " + (pos + 1) + ").");
            return null;
        }

        Element holder = (Element) value.getChildElements().get(0);
        String holderType = holder.getLocalName();
        // The i4/int exception lets <int> satisfy a lookup for "i4"; any other mismatch, such as
        // <string> where "int" is asked, is an error.
        if (!type.equals(holderType) && !("i4".equals(type) && "int".equals(holderType))) {
            mErrorMessages.add("Expected " + type + " found " + holderType + ". Parameter '" + name + "' wrong type (argument number " + (pos + 1) + ").");
            return null;
        }

        return holder;
    }


    protected void openResponse() {
        // Everything written until closeResponse sits inside a single param value, so a result
        // must be one value, such as an array or struct.
        out.print("<methodResponse><params><param><value>");
    }

    protected void closeResponse() {
        out.println("</value></param></params></methodResponse>");
    }

    // array stuff

    public void openArrayMember(String name) {
        // Produces a struct member whose value is an array, so it belongs between struct open and
        // close; closeArrayMember closes all four wrappers and ignores its name.
        out.print("<member><name>");
        out.print(name);
        out.println("</name><value><array><data>");
    }

    public void closeArrayMember(String name) {
        out.println("</data></array></value></member>");
    }

    public void openArray() {
        out.println("<array><data>");
    }

    public void closeArray() {
        out.println("</data></array>");
    }

    public void openArrayValue() {
        out.print("<value>");
    }

    public void closeArrayValue() {
        out.print("</value>");
    }

    // structs
    public void openStruct0(String name) {
        // The name is not written because XML-RPC structs are anonymous, and openStruct1 writes
        // nothing because attributes and members both become <member> entries;
        // openStruct0("repo"), writeTextAttribute("name", "main"), closeStruct0 gives a struct
        // with one member, name = main.
        out.println("<struct>");
    }

    public void openStruct1() {

    }

    public void closeStruct0(String name) {
        out.println("</struct>");
    }

    public void closeStruct(String name) {
        out.println("</struct>");
    }
    // attributes

    public void writeTextAttribute(String name, String value) throws IOException {
        out.print("<member><name>");
        out.print(name);
        out.print("</name><value><string>");
        xmlEscape(out,value);
        out.println("</string></value></member>");
    }

    public void writeTextMember(String name, String value) throws IOException {
        writeTextAttribute(name, value);
    }

    public void writeDateAttribute(String name, long value) throws IOException {
        out.print("<member><name>");
        out.print(name);
        out.print("</name><value><dateTime.iso8601>");
        // Uses the helper's XML-RPC date form rather than the ISO form the REST handler writes.
        out.print(ISO8601DateHelper.toXmlRpcDate(value));
        out.println("</dateTime.iso8601></value></member>");
    }

    public void writeDateMember(String name, long value) throws IOException {
        writeDateAttribute(name, value);
    }

    public void writeBooleanAttribute(String name, boolean value) throws IOException {
        out.print("<member><name>");
        out.print(name);
        out.print("</name><value><boolean>");
        // XML-RPC booleans are 1 or 0, not true or false.
        xmlEscape(out, (value ? "1" : "0"));
        out.println("</boolean></value></member>");
    }

    public void writeIntAttribute(String name, int value) throws IOException {
        out.print("<member><name>");
        out.print(name);
        out.print("</name><value><i4>");
        out.print(value);
        out.println("</i4></value></member>");
    }

    public void writeIntMember(String name, int value) throws IOException {
        writeIntAttribute(name, value);
    }

    public void writeTextValue(String value) throws IOException {
        out.print("<string>");
        xmlEscape(out, value);
        out.println("</string>");
    }

    public void writeBooleanValue(boolean value) throws IOException {
        out.print("<boolean>");
        xmlEscape(out, (value ? "1" : "0"));
        out.println("</boolean>");
    }

    /**
     * Called from sendError, so out is the response writer itself and this must emit a complete
     * fault response, with faultCode 1 and the message as faultString.
     */
    protected void writeError(String msg) throws IOException {
        // It's a valid response - but an error
        out.println("<methodResponse>" +
                "<fault>" +
                "<value>");
        out.println("<struct>");
        out.println("<member><name>faultCode</name><value><int>1</int></value></member>");
        writeTextAttribute("faultString", msg);
        out.println("</struct>");
        out.write("</value>" +
                "</fault>" +
                "</methodResponse>");
        // Closing out ends the response writer, so nothing more can be written for this request.
        out.close();

    }
}
