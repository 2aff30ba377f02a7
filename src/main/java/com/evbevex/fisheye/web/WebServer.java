/*
 * Builds and runs the embedded Jetty server from the web server configuration. The constructor
 * sets the thread pool bounds, adds an in-memory connector for JSP rendering plus optional HTTP
 * and AJP13 socket connectors, installs the handler chain and the web application context, and
 * prepares a temp directory holding extracted precompiled JSP classes. start and stop drive the
 * server, flushContentAndJsps resets that temp directory, and makeJspRenderer hands out renderers
 * bound to the local connector.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config1.Ajp13ServerType;
import com.evbevex.fisheye.config1.HttpServerType;
import com.evbevex.fisheye.config1.WebServerType;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.io.ZipHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.StringUtil;
import com.evbevex.fisheye.web.jetty.FishEyeWebApplicationContext;
import com.evbevex.fisheye.web.jetty.JspRenderer;
import com.evbevex.fisheye.web.jetty.ProxyPassingSelectChannelConnector;
import com.evbevex.fisheye.web.util.InetAddrPort;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.LocalConnector;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.ajp.Ajp13SocketConnector;
import org.mortbay.jetty.handler.ContextHandlerCollection;
import org.mortbay.jetty.handler.DefaultHandler;
import org.mortbay.jetty.handler.HandlerCollection;
import org.mortbay.jetty.handler.RequestLogHandler;
import org.mortbay.thread.BoundedThreadPool;

public class WebServer {

    private final Server mServer;
    /**
     * One readable bind description per socket connector, joined by getDesc.
     */
    private final List desc = new ArrayList();
    private final FishEyeWebApplicationContext webapp;
    /**
     * In-memory connector; makeJspRenderer uses it so pages can be rendered through the server
     * without a network socket.
     */
    private final LocalConnector jspConnector = new LocalConnector();

    public WebServer() throws IOException {
        RootConfig rootConfig = AppConfig.getsConfig();
        WebServerType wsConfig = rootConfig.getConfig().getWebServer();
        String webcontext = "/";

        mServer = new Server();

        BoundedThreadPool threadPool = new BoundedThreadPool();
        threadPool.setMaxThreads(wsConfig.getMaxThreads().intValue());
        threadPool.setMinThreads(wsConfig.getMinThreads().intValue());
        mServer.setThreadPool(threadPool);

        // Without a configured context the application is served at the root, /.
        if (wsConfig.isSetContext()) {
            webcontext = cleanWebContext(wsConfig.getContext());
        }

        // local connector used by the JSP renderer
        mServer.addConnector(jspConnector);

        if (wsConfig.isSetHttp())
            addHTTPListener(wsConfig.getHttp());
        if (wsConfig.isSetAjp13())
            addAJP13Listener(wsConfig.getAjp13());

        // add the application context to jetty
        HandlerCollection handlers = new HandlerCollection();
        ContextHandlerCollection contexts = new ContextHandlerCollection();
        RequestLogHandler requestLogHandler = new RequestLogHandler();
        // HandlerCollection passes each request to every handler in turn, so the request log sees
        // requests whichever context handled them.
        handlers.setHandlers(new Handler[]{contexts, new DefaultHandler(), requestLogHandler});
        mServer.setHandler(handlers);

        webapp = new FishEyeWebApplicationContext(contexts, AppConfig.getWebAppLocation().getPath(), webcontext);

        // a separate instance dir gets its own content dir
        File inst = AppConfig.getInstanceDir().getCanonicalFile();
        File home = AppConfig.getAppHome().getCanonicalFile();
        // Comparing canonical files keeps a differently spelled path to the same directory from
        // counting as a separate instance.
        if (!inst.equals(home)) {
            File source = new File(inst, "content");
            source = source.getCanonicalFile();
            Logs.APP_LOG.info("Adding secondary content dir of " + source);
            webapp.setCustomContentDir(source);
        }


        // Precompiled classes are extracted before the temp dir is handed to the webapp.
        File tmpDir = new File(AppConfig.getTempDir(), "web");
        tmpDir.mkdirs();
        extractPrecompiledClasses(tmpDir);
        webapp.setTempDirectory(tmpDir);
        // Filter chains are built per request instead of being cached by path.
        webapp.getServletHandler().setFilterChainsCached(false);
    }

    /**
     * Does nothing when the zip is absent. The stream is closed in finally even if unzipping
     * fails, and a count of zero logs nothing.
     */
    private static void extractPrecompiledClasses(File destDir) throws IOException {
        File zip = getJspPrecompZip();
        if (!zip.isFile()) return;
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(zip));
            int count = ZipHelper.unzip(in, destDir, false);
            if (count != 0)
                Logs.APP_LOG.info("Extracted " + count + " pre-compiled jsp classes to " + destDir);
        } finally {
            IOHelper.close(in);
        }
    }

    private static File getJspPrecompZip() {
        return new File(AppConfig.getAppHome(), "lib/jsp_pre.zip");
    }

    private void addAJP13Listener(Ajp13ServerType ajp) throws UnknownHostException {
        Ajp13SocketConnector connector = new Ajp13SocketConnector();
        setBind(connector, ajp.getBind());
        mServer.addConnector(connector);
        desc.add(ajp.getBind() + " (ajp13)");
    }

    /**
     * Unset proxy settings reach the connector as null, or -1 for the port.
     */
    private void addHTTPListener(HttpServerType http) throws UnknownHostException {
        int proxyPort = -1;
        String proxyHost = null, proxyScheme = null;
        if (http.isSetProxyHost()) proxyHost = http.getProxyHost();
        if (http.isSetProxyPort()) proxyPort = http.getProxyPort().intValue();
        if (http.isSetProxyScheme()) proxyScheme = http.getProxyScheme();

        Connector connector = new ProxyPassingSelectChannelConnector(proxyScheme, proxyHost, proxyPort);
        setBind(connector, http.getBind());
        mServer.addConnector(connector);
        desc.add(http.getBind() + " (http)");
    }

    private void setBind(Connector connector, String bindSpec) throws UnknownHostException {
        InetAddrPort bind = new InetAddrPort(bindSpec);
        if (!bind.getHost().equals("0.0.0.0")) {
            connector.setHost(bind.getHost());
        }
        connector.setPort(bind.getPort());
    }

    public void start() throws Exception {
        mServer.start();
    }

    /**
     * Errors while stopping are logged at info level rather than thrown.
     */
    public void stop() {
        try {
            mServer.stop();
        } catch (Exception e) {
            Logs.APP_LOG.info("problem closing webserver", e);
        }
    }

    /**
     * Deletes the cached content under the temp dir, then extracts the precompiled JSP classes
     * again so they remain available.
     */
    public void flushContentAndJsps() throws IOException {
        File tmp = webapp.getTempDirectory();
        IOHelper.recursiveDelete(tmp, 20, false);
        extractPrecompiledClasses(tmp);
    }

    private static String cleanWebContext(String ctx) {
        if (ctx.endsWith("*"))
            ctx = ctx.substring(0, ctx.length() - 1);
        if (ctx.endsWith("/"))
            ctx = ctx.substring(0, ctx.length() - 1);
        if (ctx.equals("")) {
            return "/";
        } else {
            if (!ctx.startsWith("/"))
                ctx = "/" + ctx;
            return ctx;
        }
    }

    public String getDesc() {
        return StringUtil.join(desc, ", ");
    }

    public File getCustomContentDir() {
        return webapp.getCustomContentDir();
    }

    public File getTempDir() {
        return webapp.getTempDirectory();
    }

    public JspRenderer makeJspRenderer() {
        return new JspRenderer(webapp, jspConnector);
    }
}
