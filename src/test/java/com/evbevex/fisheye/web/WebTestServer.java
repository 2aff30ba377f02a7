package com.evbevex.fisheye.web;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.ctl.Run;
import com.evbevex.fisheye.license.FishEyeLicense;
import com.evbevex.fisheye.license.LicenseInfo;
import com.evbevex.fisheye.test.FisheyeTestHelper;
import com.evbevex.fisheye.util.MD5;
import com.evbevex.license.EvbevexLicense;
import com.opensymphony.xwork.ObjectFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The program's server, started in this process behind the licence check: a temp instance with
 * a config.xml, a Subversion repository "rep" made with svnadmin, RootConfig holding a licence
 * object that this helper builds itself (no licence text; the production check is untouched),
 * the WebServer and startRepositories(). {@link #stop()} restores AppConfig, Spring and xwork.
 * Requests keep the cookies the server sets.
 */
public class WebTestServer {
    public final File root;
    public final File inst;
    public final File repo;
    public final File wc;
    public final int port;
    public RootConfig rc;
    /** Elements of the repository's &lt;svn&gt; (such as &lt;symbolic&gt;) for {@link #start}. */
    public String svnConfig = "";
    private WebServer web;
    private RootConfig previousConfig;
    private ObjectFactory previousObjectFactory;
    private final Map<String, String> cookies = new LinkedHashMap<String, String>();
    /** &lt;repository&gt; elements that {@link #start} puts after "rep" */
    public String repositories = "";

    /** Makes an empty repository "rep" with trunk/ checked out in {@link #wc}. */
    public WebTestServer(File root) throws Exception {
        this.root = root;
        inst = new File(root, "inst");
        inst.mkdirs();
        repo = new File(root, "svnrep");
        wc = new File(root, "wc");
        port = freePort();
        run(root, "svnadmin", "create", repo.getPath());
        run(root, "svn", "checkout", "-q", repoUrl(), wc.getPath());
        new File(wc, "trunk").mkdir();
        svn("add", "-q", "trunk");
        commit("admin", "trunk");
    }

    public String repoUrl() {
        return "file://" + repo.getAbsolutePath();
    }

    /** Writes a file of the working copy, adding it when new. */
    public void write(String path, String text) throws Exception {
        File f = new File(wc, path);
        boolean add = !f.exists();
        f.getParentFile().mkdirs();
        writeFile(f, text);
        if (add)
            svn("add", "-q", "--parents", path);
    }

    public void svn(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "svn";
        System.arraycopy(args, 0, cmd, 1, args.length);
        run(wc, cmd);
    }

    public void commit(String author, String message) throws Exception {
        svn("commit", "-q", "--force-log", "--username", author, "-m", message);
    }

    /**
     * Starts the server and waits for the scan. extraConfig holds elements of &lt;config&gt; that
     * stand between &lt;web-server&gt; and &lt;repository-defaults&gt;, in the schema's order; an
     * &lt;api&gt; or &lt;security&gt; there takes the place of the default one (API on, anonymous access).
     */
    public void start(String extraConfig) throws Exception {
        writeFile(new File(inst, "config.xml"), "<?xml version=\"1.0\"?>\n"
                + "<config version=\"1.0\" control-bind=\"127.0.0.1:" + freePort() + "\" admin-hash=\"" + adminHash("admin") + "\">\n"
                + "  <web-server><http bind=\"127.0.0.1:" + port + "\"/></web-server>\n"
                + (extraConfig.contains("<api") ? "" : "  <api enabled=\"true\"/>\n")
                + extraConfig
                + (extraConfig.contains("<security") ? "" : "  <security allow-anon=\"true\"/>\n")
                + "  <repository-defaults><linker/><allow/><tarball enabled=\"true\"/><security allow-anon=\"true\"/></repository-defaults>\n"
                + "  <repository name=\"rep\" enabled=\"true\"><svn url=\"" + repoUrl() + "\" path=\"\">" + svnConfig + "</svn></repository>\n"
                + repositories
                + "</config>\n");
        Run.setLibraryProperties();
        AppConfig.overrideAppHome(new File("src/main/home").getAbsoluteFile(), inst);
        previousConfig = AppConfig.getsConfig();
        previousObjectFactory = ObjectFactory.getObjectFactory();
        rc = new RootConfig();
        AppConfig.resetConfig(rc);
        rc.load(new File(inst, "config.xml"));
        Field f = RootConfig.class.getDeclaredField("mLicense");
        f.setAccessible(true);
        f.set(rc, testLicense());
        rc.start();
        web = new WebServer();
        AppConfig.setWebServer(web);
        web.start();
        rc.startRepositories();
        waitForScan();
    }

    /** Waits until the repository has been scanned up to its youngest revision. */
    public void waitForScan() throws Exception {
        FisheyeTestHelper.waitForInitialScan(rc.getRepositoryManager().getRepository("rep"));
    }

    public void stop() {
        if (web != null) {
            web.stop();
            web = null;
        }
        if (rc != null) {
            rc.getRepositoryManager().fullShutdown();
            rc.fullShutdown();
            rc = null;
        }
        SpringContext.setApplicationContext(null);
        AppConfig.setWebServer(null);
        AppConfig.resetConfig(previousConfig);
        if (previousObjectFactory != null)
            ObjectFactory.setObjectFactory(previousObjectFactory);
        AppConfig.overrideAppHome(null, null);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    public void clearCookies() {
        cookies.clear();
    }

    public Map<String, String> cookies() {
        return cookies;
    }

    /** A GET that follows no redirect; the response's cookies are kept. */
    public HttpURLConnection open(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
        c.setInstanceFollowRedirects(false);
        sendCookies(c);
        return c;
    }

    /** The body of a GET that must answer 200. */
    public String get(String path) throws IOException {
        HttpURLConnection c = open(path);
        return body(c, 200);
    }

    /** A form POST (name, value, name, value ...); the connection, its response not read yet. */
    public HttpURLConnection post(String path, String... params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2)
            sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
        c.setInstanceFollowRedirects(false);
        sendCookies(c);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(sb.toString().getBytes("UTF-8"));
        out.close();
        return c;
    }

    /** The response body; fails unless the status is the one expected. */
    public String body(HttpURLConnection c, int expected) throws IOException {
        int code = c.getResponseCode();
        keepCookies(c);
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(out);
            in.close();
        }
        String body = out.toString("UTF-8");
        if (code != expected)
            throw new AssertionError(c.getURL() + " answered " + code + " " + c.getHeaderField("Location") + "\n" + body);
        return body;
    }

    private void sendCookies(HttpURLConnection c) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : cookies.entrySet())
            sb.append(sb.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
        if (sb.length() > 0)
            c.setRequestProperty("Cookie", sb.toString());
    }

    private void keepCookies(HttpURLConnection c) {
        List<String> set = c.getHeaderFields().get("Set-Cookie");
        if (set == null)
            return;
        for (String s : set) {
            String nv = s.split(";", 2)[0];
            int eq = nv.indexOf('=');
            String name = nv.substring(0, eq).trim(), value = nv.substring(eq + 1).trim();
            if (value.isEmpty() || s.toLowerCase().contains("max-age=0") || s.contains("Expires=Thu, 01-Jan-1970"))
                cookies.remove(name);
            else
                cookies.put(name, value);
        }
    }

    /** A licence object built here, as the licence check leaves it when a licence verifies. */
    public static LicenseInfo testLicense() {
        Properties p = new Properties();
        p.setProperty(EvbevexLicense.ISSUED_KEY, Long.toString(System.currentTimeMillis()));
        return new LicenseInfo(new FishEyeLicense(new EvbevexLicense("test", "test", "", 0, 0, p), null), null);
    }

    public static String adminHash(String password) {
        return MD5.hash(password);
    }

    public static int freePort() throws IOException {
        return FisheyeTestHelper.freePort();
    }

    public static void writeFile(File f, String text) throws IOException {
        FisheyeTestHelper.write(f, text);
    }

    public static void run(File dir, String... cmd) throws Exception {
        FisheyeTestHelper.run(dir, cmd);
    }
}
