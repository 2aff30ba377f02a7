// Stand-in for the platform plugin library's DownloadStrategy (com.atlassian.plugin.servlet): one
// kind of download the file server servlet can answer.
package com.atlassian.plugin.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface DownloadStrategy
{
    boolean matches(String path);

    void serveFile(BaseFileServerServlet servlet, HttpServletRequest request, HttpServletResponse response) throws IOException;
}
