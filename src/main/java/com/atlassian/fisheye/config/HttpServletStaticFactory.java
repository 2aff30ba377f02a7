/*
 * Each setter stores its argument in a static thread-local, so a value set on one servlet thread
 * is only seen on that same thread.
 */
package com.atlassian.fisheye.config;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps the current request and response in thread-locals.
 */
public class HttpServletStaticFactory
{
    private static ThreadLocal request = new ThreadLocal();
    private static ThreadLocal response = new ThreadLocal();

    public static void setRequest(HttpServletRequest req)
    {
        request.set(req);
    }

    public static void setResponse(HttpServletRequest res)
    {
        response.set(res);
    }
}
