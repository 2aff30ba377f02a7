/*
 * Adapts the library's file-serving servlet. Paths are decoded with Jetty's URIUtil, download
 * strategies are built as Spring components so their dependencies are injected, and content types
 * are guessed from file names.
 */
package com.atlassian.fisheye.plugin.webresource;

import com.atlassian.plugin.servlet.BaseFileServerServlet;
import com.atlassian.plugin.servlet.DownloadStrategy;
import com.evbevex.fisheye.config.SpringContext;

import java.net.URLConnection;

import javax.servlet.http.HttpServletRequest;

import org.mortbay.util.URIUtil;

public class FisheyeFileServerServlet extends BaseFileServerServlet
{
    public String getDecodedPathInfo(HttpServletRequest httpServletRequest)
    {
        return URIUtil.decodePath(httpServletRequest.getPathInfo());
    }

    protected DownloadStrategy instantiateDownloadStrategy(final Class downloadStrategyClass)
    {
        return (DownloadStrategy) SpringContext.createComponent(downloadStrategyClass);
    }

    protected String urlDecode(String s)
    {
        return URIUtil.decodePath(s);
    }

    protected String getContentType(String location)
    {
        // Uses the JDK's file-name map, so for example "logo.png" gives "image/png". A name with
        // an unknown extension gets null and falls back to application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(location);
        if (contentType == null)
            return "application/octet-stream";
        return contentType;
    }
}
