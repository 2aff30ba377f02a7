package com.evbevex.fisheye.web;

import com.evbevex.fisheye.util.StringUtil;
import com.evbevex.fisheye.web.tags.ExpressionUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Builds a URL from a base and ordered parameters. Keys and values are always URL-encoded in
 * toString; the base is encoded only when it was set with setUrl.
 */
public class UrlHelper {
    private String mUrl = "";
    private boolean urlIsEncoded = false;
    /**
     * Created lazily by getParams; null means there are no parameters.
     */
    private LinkedHashMap<String, String> mParams;

    public UrlHelper() {
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Set a url that is not yet URL-encoded; toString will URL-encode it.
     *
     * You can follow this call with putParam calls which will then be url-encoded.
     *
     * @param url is assumed to be not URL-encoded
     */
    public void setUrl(String url) {
        mUrl = url;
        urlIsEncoded = false;
    }

    /**
     * Set the url without performing additional url-encoding, on subsequent calls to toString.
     *
     * @param url is assumed to be properly URL-encoded
     */
    public void setEncodedUrl(String url) {
        mUrl = url;
        urlIsEncoded = true;
    }

    public Map<String, String> getParams() {
        if (mParams == null) {
            mParams = new LinkedHashMap<String, String>();
        }
        return mParams;
    }

    /**
     * Stores a List through the raw map so one name can carry several values, and toString emits
     * one key=value pair per element. A later single-value putParam with the same name replaces
     * the whole list.
     */
    public void putMulti(String name, String value) {
        Map m = getParams();
        List l = (List)m.get(name);
        if (l == null) {
            l = new LinkedList();
            m.put(name, l);
        }
        l.add(value);
    }

    /**
     * Adds a new parameter, or replaces any old parameter with the same name.
     * @param name - the name of the parameter
     * @param value - the parameter value, it's object .toString() value is used.
     */
    public void putParam(String name, Object value) {
        // A null or empty value, or an empty name, is ignored, so no bare "name=" pairs are
        // produced.
        if (value == null || value.toString().equals("") || StringUtil.nullOrEmpty(name)) {
            return;  // do we just ignore or arg exeception?
        }
        getParams().put(name, value.toString());
    }

    /**
     * Adds the non-empty values to the multi-valued parameter with the given name.
     * @param name - the name of the parameter
     * @param value - the parameter values, objects .toString() values are used.
     */
    public void putParam(String name, Object[] value) {
        if (StringUtil.nullOrEmpty(name) || value == null) {
            return;  // do we just ignore or arg exeception?
        }
        for (int i = 0; i < value.length; i++) {
            Object o = value[i];
            String val = o.toString();
            // Empty values are skipped; the list is created only for the first non-empty value.
            if (!StringUtil.nullOrEmpty(val))
                putMulti(name, o.toString());
        }
    }

    public UrlHelper getClone() {
        UrlHelper clone = new UrlHelper();
        clone.mUrl = mUrl;
        clone.urlIsEncoded = urlIsEncoded;
        // The map is copied, so putParam on the clone leaves the original unchanged. Lists added
        // by putMulti are still shared by both.
        clone.mParams = (mParams == null ? null : new LinkedHashMap<String, String>(mParams));
        return clone;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer(urlIsEncoded ? mUrl : ExpressionUtil.urlEncode(mUrl));
        if (mParams != null && !mParams.isEmpty()) {
            String sep = "";
            // The check is on the raw base URL. If it already has a query, parameters are appended
            // with "&" instead of starting a new "?".
            if (mUrl.indexOf('?') == -1) {
                buf.append('?');
            } else {
                sep = "&";
            }
            Iterator i = mParams.keySet().iterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                Object val = mParams.get(key);

                if (val instanceof List) {
                    List l = (List) val;
                    for (Iterator j = l.iterator(); j.hasNext();) {
                        Object val2 = j.next();
                        buf.append(sep);
                        buf.append(ExpressionUtil.urlEncode(key));
                        buf.append("=").append(ExpressionUtil.urlEncode(val2.toString()));
                        sep = "&";
                    }
                } else {
                    buf.append(sep);
                    buf.append(ExpressionUtil.urlEncode(key));
                    buf.append("=").append(ExpressionUtil.urlEncode(String.valueOf(val)));
                    sep = "&";
                }
            }
        }
        return buf.toString();
    }
}
