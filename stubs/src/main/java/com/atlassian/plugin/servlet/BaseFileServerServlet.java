// Stand-in for the platform plugin library's BaseFileServerServlet (com.atlassian.plugin.servlet):
// answers a GET with the first download strategy that matches the decoded path info.
package com.atlassian.plugin.servlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BaseFileServerServlet extends HttpServlet
{
    private static final Class[] STRATEGIES = { PluginResourceDownload.class };

    private List<DownloadStrategy> strategies;

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        String path = getDecodedPathInfo(request);
        for (DownloadStrategy strategy : getDownloadStrategies())
        {
            if (strategy.matches(path))
            {
                strategy.serveFile(this, request, response);
                return;
            }
        }
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
    }

    private synchronized List<DownloadStrategy> getDownloadStrategies()
    {
        if (strategies == null)
        {
            List<DownloadStrategy> list = new ArrayList<DownloadStrategy>();
            for (Class c : STRATEGIES)
                list.add(instantiateDownloadStrategy(c));
            strategies = list;
        }
        return strategies;
    }

    public abstract String getDecodedPathInfo(HttpServletRequest request);

    protected abstract DownloadStrategy instantiateDownloadStrategy(Class downloadStrategyClass);

    protected abstract String getContentType(String location);
}
