/*
 * Lets code override request parameters. Until setParameter is first called, every getter
 * delegates to the wrapped request; after that, a copy of the original map holds the changes and
 * all four getters read from it.
 */
package com.evbevex.fisheye.web.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class WrappedRequest extends HttpServletRequestWrapper {

    private Map params;

    public WrappedRequest(HttpServletRequest request) {
        super(request);
    }

    public void setParameter(final String name, final String value) {
        // The copy is made lazily on the first write; a LinkedHashMap keeps the original order and
        // adds new names at the end.
        if (params == null) params = new LinkedHashMap(super.getParameterMap());
        // Replaces every existing value for the name with this single one.
        params.put(name, new String[]{value});
    }

    public String getParameter(final String name) {
        if (params == null) return super.getParameter(name);
        String[] v = (String[]) params.get(name);
        return (v == null) ? null : v[0];
    }

    public Map getParameterMap() {
        if (params == null) return super.getParameterMap();
        return Collections.unmodifiableMap(params);
    }

    public Enumeration getParameterNames() {
        if (params == null) return super.getParameterNames();
        return Collections.enumeration(params.keySet());
    }

    public String[] getParameterValues(final String name) {
        if (params == null) return super.getParameterValues(name);
        return (String[]) params.get(name);
    }


}
