package com.atlassian.fisheye.plugin;

import com.atlassian.fisheye.plugin.webresource.FisheyeWebResourceIntegration;
import com.atlassian.fisheye.plugin.webresource.FisheyeWebResourceManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.web.WebServer;
import com.opensymphony.xwork.ObjectFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;
import org.mortbay.jetty.handler.ContextHandler;
import org.mortbay.jetty.servlet.PathMap;
import org.mortbay.jetty.servlet.ServletHolder;
import org.mortbay.jetty.webapp.WebAppContext;
import org.springframework.web.context.WebApplicationContext;

import static com.evbevex.fisheye.test.FisheyeTestHelper.freePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.anyInt;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * The plugin system as the program's web server starts it (WebServer with the application's
 * web.xml and Spring context files, on an instance whose var/plugins holds a plugin jar).
 * Unlicensed, TotalityFilter sends the plugin paths to /setup; behind that check the tests hand
 * requests to the servlets that the web application maps to those paths.
 */
public class PluginSystemTest
{
    /**
     * Each test gets its own instance directory, which JUnit deletes afterwards, so plugin state
     * never carries over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File inst;
    private int port;
    private RootConfig previousConfig;
    private ObjectFactory previousObjectFactory;
    private WebServer web;

    /**
     * Public and static so the plugin system can create it from the class name written into
     * DESCRIPTOR. With the descriptor's init-param, a request for /hello/there gets the body
     * "hello /hello/there".
     */
    public static class HelloServlet extends HttpServlet
    {
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
        {
            resp.setContentType("text/plain");
            resp.getWriter().print(getInitParameter("greeting") + " " + req.getPathInfo());
        }
    }

    /**
     * The tests refer to the plugin key test.hello and the resource key res as "test.hello" and
     * "test.hello:res".
     */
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
        port = freePort();
        // HTTP listens on the free port chosen above, so the redirect test can connect to it. Port
        // 0 for control-bind takes any free port.
        write(new File(inst, "config.xml"), ("<config version='1.0' control-bind='127.0.0.1:0'>"
                + "<web-server><http bind='127.0.0.1:" + port + "'/></web-server>"
                + "<api enabled='false'/><security allow-anon='true'/>"
                + "<repository-defaults><linker/><allow/><tarball enabled='false'/></repository-defaults>"
                + "</config>").getBytes("UTF-8"));
        File dir = new File(inst, "var/plugins");
        dir.mkdirs();
        // The js/hello.js entry must match the location attribute in DESCRIPTOR, or the download
        // request has nothing to serve.
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "hello.jar")));
        jar.putNextEntry(new JarEntry("atlassian-plugin.xml"));
        jar.write(DESCRIPTOR.getBytes("UTF-8"));
        jar.putNextEntry(new JarEntry("js/hello.js"));
        jar.write("var hello = 1;".getBytes("UTF-8"));
        // The jar is closed before the server starts, so it is complete when the plugin directory
        // is read.
        jar.close();

        AppConfig.overrideAppHome(new File("src/main/home").getAbsoluteFile(), inst);
        // The global config and the XWork object factory are saved before being replaced, so
        // tearDown can put them back for later tests.
        previousConfig = AppConfig.getsConfig();
        previousObjectFactory = ObjectFactory.getObjectFactory();
        AppConfig.resetConfig(new RootConfig());
        AppConfig.getsConfig().load(new File(inst, "config.xml"));
    }

    @After
    public void tearDown() throws Exception
    {
        stop();
        AppConfig.resetConfig(previousConfig);
        ObjectFactory.setObjectFactory(previousObjectFactory);
        AppConfig.overrideAppHome(null, null);
    }

    private static void write(File f, byte[] data) throws IOException
    {
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    private void start() throws Exception
    {
        web = new WebServer();
        web.start();
    }

    private void stop()
    {
        if (web != null)
            web.stop();
        web = null;
        // one web application a process in the program: the next start records its own context
        SpringContext.setApplicationContext(null);
    }

    /** Hands a GET for the path to the servlet the web application maps it to; "status body". */
    private String serve(String path) throws Exception
    {
        // The request goes straight to the mapped servlet and skips the filter chain, so the
        // unlicensed redirect to /setup does not apply.
        ContextHandler.SContext sc = (ContextHandler.SContext) ((WebApplicationContext) SpringContext.getApplicationContext()).getServletContext();
        PathMap.Entry entry = ((WebAppContext) sc.getContextHandler()).getServletHandler().getHolderEntry(path);
        HttpServletRequest req = mock(HttpServletRequest.class);
        when(req.getMethod()).thenReturn("GET");
        // The path info is the part of the path past the matched servlet spec, as the container
        // would compute it.
        when(req.getPathInfo()).thenReturn(PathMap.pathInfo((String) entry.getKey(), path));
        HttpServletResponse resp = mock(HttpServletResponse.class);
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A one-element array is used because the anonymous Answer can only capture final locals.
        // The status stays 200 unless sendError is called.
        final int[] status = { 200 };
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(body, "UTF-8"));
        when(resp.getWriter()).thenReturn(writer);
        when(resp.getOutputStream()).thenReturn(new ServletOutputStream()
        {
            public void write(int b)
            {
                body.write(b);
            }
        });
        Answer<Object> error = new Answer<Object>()
        {
            public Object answer(InvocationOnMock invocation)
            {
                status[0] = (Integer) invocation.getArguments()[0];
                return null;
            }
        };
        doAnswer(error).when(resp).sendError(anyInt());
        doAnswer(error).when(resp).sendError(anyInt(), anyString());
        ((ServletHolder) entry.getValue()).getServlet().service(req, resp);
        writer.flush();
        return status[0] + " " + body.toString("UTF-8");
    }

    @Test
    public void pluginServletAnswersThroughContainerServlet() throws Exception
    {
        start();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/plugins/servlet/hello/there").openConnection();
        // Without this the client would follow the redirect and the 302 would never be seen.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        assertTrue(c.getHeaderField("Location"), c.getHeaderField("Location").endsWith("/setup"));

        assertEquals("200 hello /hello/there", serve("/plugins/servlet/hello/there"));
        // A path with no plugin servlet behind it answers 404 with an empty body.
        assertEquals("404 ", serve("/plugins/servlet/nothing"));
    }

    @Test
    public void pluginDisabledThroughStateStoreStaysDisabledAfterRestart() throws Exception
    {
        start();
        ((PluginController) SpringContext.getComponent("pluginController")).disablePlugin("test.hello");
        assertEquals("404 ", serve("/plugins/servlet/hello/there"));
        // The state file is read only after the server has stopped.
        stop();

        Properties state = new Properties();
        FileInputStream in = new FileInputStream(new File(inst, "var/plugins/pluginstate.properties"));
        state.load(in);
        in.close();
        assertEquals("false", state.getProperty("test.hello"));

        // This start uses the same instance directory, so the disabled state can only come from
        // the stored file.
        start();
        assertFalse(((PluginAccessor) SpringContext.getComponent("pluginAccessor")).isPluginEnabled("test.hello"));
        assertEquals("404 ", serve("/plugins/servlet/hello/there"));
    }

    @Test
    public void pageGetsTagsForRequiredWebResourceAndFileServerServesIt() throws Exception
    {
        start();
        // An empty context path makes the emitted URLs start at /download.
        FisheyeWebResourceIntegration.setContextPath("");
        FisheyeWebResourceManager manager = (FisheyeWebResourceManager) SpringContext.getComponent("webResourceManager");
        manager.requireResource("test.hello:res");
        String tags = manager.getResources();
        assertTrue(tags, tags.contains("<script type=\"text/javascript\" src=\"/download/resources/test.hello:res/hello.js\"></script>"));
        // A second call returns nothing, because each required resource is emitted once.
        assertEquals("", manager.getResources());

        assertEquals("200 var hello = 1;", serve("/download/resources/test.hello:res/hello.js"));
        assertEquals("404 ", serve("/download/resources/test.hello:res/missing.js"));
    }
}
