package com.atlassian.fisheye.plugin;

import com.atlassian.fisheye.plugin.servlet.ServletModuleContainerServlet;
import com.atlassian.fisheye.plugin.webresource.FisheyeFileServerServlet;
import com.atlassian.fisheye.plugin.webresource.FisheyeWebResourceIntegration;
import com.atlassian.fisheye.plugin.webresource.FisheyeWebResourceManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.SpringContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;
import org.springframework.web.context.ContextLoaderListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The plugin system as the web application starts it: a Spring web context from the plugin bean
 * definitions, the plugin manager loading a plugin jar from var/plugins, and the container and file
 * servlets answering HTTP requests through Jetty.
 */
public class PluginSystemTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Server server;
    private File inst;

    public static class HelloServlet extends HttpServlet
    {
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
        {
            resp.setContentType("text/plain");
            resp.getWriter().print(getInitParameter("greeting") + " " + req.getPathInfo());
        }
    }

    private static final String DESCRIPTOR =
            "<atlassian-plugin key='test.hello' name='Hello'>" +
            " <plugin-info><description>Says hello</description></plugin-info>" +
            " <servlet key='hello' name='Hello servlet' class='" + HelloServlet.class.getName() + "'>" +
            "  <url-pattern>/hello/*</url-pattern>" +
            "  <init-param><param-name>greeting</param-name><param-value>hello</param-value></init-param>" +
            " </servlet>" +
            " <web-resource key='res'><resource type='download' name='hello.js' location='js/hello.js'/></web-resource>" +
            "</atlassian-plugin>";

    @Before
    public void setUp() throws Exception
    {
        inst = tmp.newFolder("inst");
        AppConfig.overrideAppHome(inst, inst);
        File dir = new File(inst, "var/plugins");
        dir.mkdirs();
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "hello.jar")));
        jar.putNextEntry(new JarEntry("atlassian-plugin.xml"));
        jar.write(DESCRIPTOR.getBytes("UTF-8"));
        jar.putNextEntry(new JarEntry("js/hello.js"));
        jar.write("var hello = 1;".getBytes("UTF-8"));
        jar.close();
    }

    @After
    public void tearDown() throws Exception
    {
        stop();
        AppConfig.overrideAppHome(null, null);
    }

    private void start() throws Exception
    {
        SpringContext.setApplicationContext(null);
        server = new Server(0);
        Context context = new Context(server, "/", Context.SESSIONS);
        context.getInitParams().put("contextConfigLocation",
                "file:src/main/home/content/WEB-INF/applicationContext-plugins.xml classpath:com/atlassian/fisheye/plugin/plugin-test-context.xml");
        context.addEventListener(new ContextLoaderListener());
        context.addServlet(new ServletHolder(new ServletModuleContainerServlet()), "/plugins/servlet/*");
        context.addServlet(new ServletHolder(new FisheyeFileServerServlet()), "/download/*");
        server.start();
    }

    private void stop() throws Exception
    {
        if (server != null)
            server.stop();
        server = null;
        SpringContext.setApplicationContext(null);
    }

    private String get(String path, int expectedStatus) throws IOException
    {
        URL url = new URL("http://localhost:" + server.getConnectors()[0].getLocalPort() + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        assertEquals(path, expectedStatus, c.getResponseCode());
        InputStream in = expectedStatus == 200 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null)
        {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            in.close();
        }
        return out.toString("UTF-8");
    }

    @Test
    public void pluginServletAnswersThroughContainerServlet() throws Exception
    {
        start();
        assertEquals("hello /hello/there", get("/plugins/servlet/hello/there", 200));
        get("/plugins/servlet/nothing", 404);
    }

    @Test
    public void pluginDisabledThroughStateStoreStaysDisabledAfterRestart() throws Exception
    {
        start();
        ((PluginController) SpringContext.getComponent("pluginController")).disablePlugin("test.hello");
        get("/plugins/servlet/hello/there", 404);
        stop();

        Properties state = new Properties();
        FileInputStream in = new FileInputStream(new File(inst, "var/plugins/pluginstate.properties"));
        state.load(in);
        in.close();
        assertEquals("false", state.getProperty("test.hello"));

        start();
        PluginAccessor accessor = (PluginAccessor) SpringContext.getComponent("pluginAccessor");
        assertFalse(accessor.isPluginEnabled("test.hello"));
        get("/plugins/servlet/hello/there", 404);

        ((PluginController) SpringContext.getComponent("pluginController")).enablePlugin("test.hello");
        assertEquals("hello /hello/x", get("/plugins/servlet/hello/x", 200));
    }

    @Test
    public void pageGetsTagsForRequiredWebResourceAndFileServerServesIt() throws Exception
    {
        start();
        FisheyeWebResourceIntegration.setContextPath("");
        FisheyeWebResourceManager manager = (FisheyeWebResourceManager) SpringContext.getComponent("webResourceManager");
        manager.requireResource("test.hello:res");
        String tags = manager.getResources();
        assertTrue(tags, tags.contains("<script type=\"text/javascript\" src=\"/download/resources/test.hello:res/hello.js\"></script>"));
        assertEquals("", manager.getResources());

        assertEquals("var hello = 1;", get("/download/resources/test.hello:res/hello.js", 200));
        get("/download/resources/test.hello:res/missing.js", 404);
    }
}
