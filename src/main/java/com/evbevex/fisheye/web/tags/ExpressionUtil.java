/*
 * Static helpers used from page expressions and tags: null-tolerant conversions of collections,
 * arrays and strings, HTML and URL escaping, session lookup, and a regex match backed by a shared
 * compiled-pattern cache. Most helpers turn null input into "", 0, false or null instead of
 * throwing. The rest delegate to path, repository and URL utilities.
 */
package com.evbevex.fisheye.web.tags;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.web.util.FishEyeURLEncoder;
import com.evbevex.fisheye.web.util.RepositoryUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspApplicationContext;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

public class ExpressionUtil {
    public static String urlEncode(Object s) {
        if (s == null) {
            return "";
        } else {
            try {
                // Encodes as UTF-8; if the encoder rejects the charset, the failure is logged and
                // the unencoded text is returned.
                return FishEyeURLEncoder.encode(s.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logs.APP_LOG.warn("unexpected error encoding url", e);
                return s.toString();
            }
        }
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Returns the value as a long, or 0 if the value is null.
     *
     * @param n the number to convert to a long
     * @return the long value of n, or 0 if n is null
     */
    public static long cast2int(Number n) {
        if (n == null) return 0;
        else return n.longValue();
    }

    /**
     * Iterates over the characters of str's string form as one-character strings; null gives an
     * empty iterator, and remove is not supported.
     */
    public static Iterator stringIterator(Object str) {
        if (str == null) return Collections.EMPTY_LIST.iterator();
        else {
            final String s = str.toString();

            return new Iterator() {
                int i = 0;

                public boolean hasNext() {
                    return i < s.length();
                }

                public Object next() {
                    char c = s.charAt(i);
                    i++;
                    return Character.toString(c);
                }

                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }

    /**
     * Indexes into anything asList accepts and returns null for null or non-list-like values; an
     * out-of-range index throws from List.get.
     */
    public static Object aref(Object list, int index) {
        List l = asList(list);
        if (l == null) {
            return null;
        } else {
            return l.get(index);
        }
    }

    /**
     * A List is returned as is, another Collection is copied into an ArrayList, and an array is
     * wrapped as a fixed-size list; anything else gives null.
     */
    public static List asList(Object o) {
        if (o == null) return null;
        else if (o instanceof List) return ((List) o);
        else if (o instanceof Collection) {
            return new ArrayList((Collection) o);
        } else if (o.getClass().isArray()) {

            Object[] array;
            // A primitive array cannot be cast to Object[], so each element is read and boxed
            // through reflection into a new array.
            if (o.getClass().getComponentType().isPrimitive()) {
                array = new Object[Array.getLength(o)];
                for (int i = 0; i < array.length; i++) {
                    array[i] = Array.get(o, i);
                }
            } else {
                // Arrays.asList over an object array is backed by that array, so writes to the
                // list reach the array.
                array = (Object[]) o;
            }
            return Arrays.asList(array);
        } else {
            return null;
        }
    }

    /**
     * Same array handling as asList, but any Collection is returned unchanged instead of copied.
     */
    public static Collection asCollection(Object o) {
        if (o == null) return null;
        else if (o instanceof Collection) return ((Collection) o);
        else if (o.getClass().isArray()) {

            Object[] array;
            if (o.getClass().getComponentType().isPrimitive()) {
                array = new Object[Array.getLength(o)];
                for (int i = 0; i < array.length; i++) {
                    array[i] = Array.get(o, i);
                }
            } else {
                array = (Object[]) o;
            }
            return Arrays.asList(array);
        } else {
            return null;
        }
    }

    /**
     * False for null and for values that are neither collections nor arrays.
     */
    public static boolean contains(Object collection, Object o) {
        Collection c = asCollection(collection);
        if (c == null) return false;
        else
            return c.contains(o);

    }

    /**
     * Gives the size of a collection, array or character sequence, and 0 for null or any other
     * type.
     */
    public static int computeLength(Object list) {
        if (list == null) return 0;
        else if (list instanceof Collection) return ((Collection) list).size();
        else if (list.getClass().isArray()) return Array.getLength(list);
        else if (list instanceof CharSequence) return ((CharSequence) list).length();
        else return 0;
    }

    /**
     * Parses a string to produce a ValueExpression
     *
     * @param expr         The string representation of the expression
     * @param pageContext  the page context
     * @param desiredType  The desired class of the result
     * @return the parsed expression
     */
    public static ValueExpression parseExpression(PageContext pageContext, String expr, Class desiredType) {
        // Builds the expression with the container's expression factory against the page's EL
        // context; it is evaluated later by whoever holds the returned expression.
        JspApplicationContext jspac = JspFactory.getDefaultFactory().getJspApplicationContext(pageContext.getServletContext());
        ExpressionFactory ee = jspac.getExpressionFactory();
        return ee.createValueExpression(pageContext.getELContext(), expr, desiredType);

    }

    /**
     * Escapes the len characters starting at start, one by one through escapeChar; null writes
     * nothing.
     */
    public static void escapeString(CharSequence s, Writer w, int start, int len) throws IOException {
        if (s == null) {
            return;
        }
        for (int i = start; i < start + len; i++) {
            char c = s.charAt(i);
            escapeChar(c, w);
        }
    }

    public static void escapeString(CharSequence s, Writer w) throws IOException {
        if (s == null) {
            return;
        }
        escapeString(s, w, 0, s.length());
    }

    /**
     * The string-returning form: writing to a StringWriter raises no IOException, and null input
     * gives "".
     */
    public static String escapeString(CharSequence s) {
        StringWriter out = new StringWriter();
        try {
            escapeString(s, out);
        } catch (IOException e) {
            // can't happen
        }
        return out.toString();
    }


    /**
     * Besides the HTML special characters, chars above 0x80 become numeric references, e.g. 'é'
     * (233) becomes &#233;. 0x80 itself is written as is.
     */
    public static void escapeChar(char c, Writer w) throws IOException {
        // Quotes become numeric references, so the output also holds inside attribute values
        // quoted with either quote character.
        if (c == '&')
            w.write("&amp;");
        else if (c == '<')
            w.write("&lt;");
        else if (c == '>')
            w.write("&gt;");
        else if (c == '\"')
            w.write("&#034;");
        else if (c == '\'')
            w.write("&#039;");
        else if (c > 0x80)
            w.write("&#" + ((int) c) + ";");
        else
            w.write(c);
    }


    public static Path[] abbreviatePathComponents(Path path, int maxLen) {
        return path.abbreviatePathComponents(maxLen);
    }



    /**
     * Reads only an existing session, since getSession(false) creates none; a non-HTTP request or
     * a missing session gives null.
     */
    public static Object sessionValue(PageContext page, String key){
        ServletRequest request = page.getRequest();
        if(!(request instanceof HttpServletRequest)) return null;
        HttpServletRequest req = (HttpServletRequest) request;
        HttpSession session = req.getSession(false);
        if(session == null) return null;
        return session.getAttribute(key);
    }


    ///// BEGIN REGEXPS

    private static HashMap COMPILED_REGEXPS = new HashMap();

    /**
     * Patterns are cached by their source text under weak references, so the collector may drop
     * them and a later call recompiles. The map is locked only for lookup and compilation, and
     * each call matches on its own Matcher. matches() requires the whole input to match.
     */
    public static boolean rematch(String re, String input) {
        Pattern p;
        synchronized (COMPILED_REGEXPS) {
            WeakReference wr = (WeakReference) COMPILED_REGEXPS.get(re);

            p = wr == null ? null : (Pattern) wr.get();

            if (p == null) {
                p = Pattern.compile(re);
                COMPILED_REGEXPS.put(re, new WeakReference(p));
            }
        }

        return p.matcher(input).matches();
    }

    public static List repositories(HttpServletRequest request) {
        return RepositoryUtil.repositories(request);
    }

    /**
     * Returns a plural
     * @param singular the singular word
     * @param plural the plural word
     * @param count the number
     * @return the word appropriate to count
     */
    public static String pluralise(String singular, String plural, int count){
        // Only a count of exactly 1 takes the singular; 0, negatives and all other counts take the
        // plural.
        return count == 1 ? singular : plural;                    
    }
}
