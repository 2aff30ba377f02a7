/*
 * Builds a jWebUnit WebTester aimed at localhost on the test environment's HTTP or HTTPS port
 * under the given context path, with scripting turned off. For SSL it first sets the JVM-wide
 * trust store system properties and registers the https scheme with commons-httpclient, so the
 * effect reaches beyond this tester. The constructor also quiets HtmlUnit logging for the whole
 * process.
 */
package com.atlassian.fisheye.functest.util;

import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.gargoylesoftware.htmlunit.DefaultCssErrorHandler;
import com.gargoylesoftware.htmlunit.IncorrectnessListenerImpl;

import java.io.File;
import java.io.IOException;

import net.sourceforge.jwebunit.junit.WebTester;

import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class WebTesterFactory
{
    private final WebTester tester;
    private final int port;
    private final String scheme;
    private final String context;

    public WebTesterFactory(String context)
    {
        this(context, false);
    }

    public WebTesterFactory(String context, boolean ssl)
    {
        // Port and scheme are chosen from the same flag, so an https URL always pairs with
        // HTTPS_PORT.
        this.port = ssl ? FisheyeTestEnv.HTTPS_PORT : FisheyeTestEnv.HTTP_PORT;
        this.context = context;
        this.scheme = "http" + (ssl ? "s" : "");

        if (ssl) {
            // SSL is set up before the tester is created and given its base URL.
            setupSSL(scheme, port);
        }

        tester = new WebTester();
        tester.setBaseUrl(getBaseUrl());
        tester.setScriptingEnabled(false);

        // Set default log level of HtmlUnit to error
        System.getProperties().put("org.apache.commons.logging.simplelog.defaultlog", "error");
        // These HtmlUnit loggers are raised to FATAL so CSS and markup warnings from tested pages
        // do not flood test output.
        Logger.getLogger(DefaultCssErrorHandler.class).setLevel(Level.FATAL);
        Logger.getLogger(IncorrectnessListenerImpl.class).setLevel(Level.FATAL);
        Logger.getLogger("com.gargoylesoftware.htmlunit.javascript.host").setLevel(Level.FATAL);
    }

    public String getBaseUrl()
    {
        return String.format("%s://localhost:%d/%s", scheme, port, context);
    }

    public WebTester getTester()
    {
        return tester;
    }

    public String getContext()
    {
        return context;
    }

    public static void setupSSL(String scheme, int port)
    {
        // The keystore path is built under FisheyeTestEnv.WORKSPACE.
        final File file = new File(String.format("%s/etc/dev/keystore", FisheyeTestEnv.WORKSPACE));
        try
        {
            // getCanonicalPath can throw IOException, which is rethrown below as an unchecked
            // exception naming the file. These properties apply to the whole JVM.
            System.setProperty("javax.net.ssl.trustStore", file.getCanonicalPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "password");
            // Registers a socket factory for the scheme with the given port as its default,
            // replacing any earlier registration of that scheme.
            Protocol.registerProtocol(scheme, new Protocol(scheme, new SSLProtocolSocketFactory(), port));
        }
        catch (IOException e)
        {
            throw new RuntimeException(String.format("error getting file %s", file.getPath()), e);
        }
    }
}
