package com.evbevex.fisheye.ctl;

import static com.evbevex.fisheye.test.FisheyeTestHelper.freePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the server as a user does: its own process, through FishEyeCtl, on a fresh instance
 * with free ports on 127.0.0.1. Without a licence every page leads to /setup.
 */
public class FishEyeCtlRunTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File inst;
    private int httpPort;
    private int ctlPort;
    private Process server;

    @Before
    public void setUp() throws Exception {
        inst = tmp.newFolder("inst");
        // Ports are chosen fresh per test so a lingering earlier server cannot collide with this
        // one.
        httpPort = freePort();
        ctlPort = freePort();
        String config = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<config version=\"1.0\" control-bind=\"127.0.0.1:" + ctlPort + "\">\n"
                + "  <web-server><http bind=\"127.0.0.1:" + httpPort + "\"/></web-server>\n"
                + "  <api enabled=\"false\"/>\n"
                + "  <security allow-anon=\"true\"/>\n"
                + "  <repository-defaults><linker/><allow/><tarball enabled=\"false\"/></repository-defaults>\n"
                + "</config>\n";
        // The bytes are UTF-8 to match the encoding the XML declares.
        FileOutputStream out = new FileOutputStream(new File(inst, "config.xml"));
        out.write(config.getBytes("UTF-8"));
        out.close();
    }

    @After
    public void tearDown() {
        if (server != null) {
            // Null when the process never started. Forcible kill covers tests that fail before the
            // stop command.
            server.destroyForcibly();
        }
    }

    @Test
    public void serverLeadsToSetupBacksUpRefusesSecondRunAndStops() throws Exception {
        server = fishEyeCtl("run").start();
        waitForPort(httpPort, server);

        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + "/browse/").openConnection();
        // Redirects are not followed, so the 302 and its Location header stay visible.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        assertTrue(c.getHeaderField("Location"), c.getHeaderField("Location").endsWith("/setup"));

        c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + "/login").openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        assertTrue(c.getHeaderField("Location"), c.getHeaderField("Location").endsWith("/setup"));

        c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + "/setup").openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(read(c.getInputStream()).contains("no valid license"));

        c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + "/setup").openConnection();
        c.setDoOutput(true);
        // An empty administration password is refused with 400, and the message arrives on the
        // error stream.
        c.getOutputStream().write("license=text&password=&password2=".getBytes("UTF-8"));
        assertEquals(400, c.getResponseCode());
        assertTrue(read(c.getErrorStream()).contains("Please enter an administration password."));

        // A second run against the same instance must exit with failure and leave the first server
        // running.
        Process second = fishEyeCtl("run").start();
        assertTrue(second.waitFor(120, TimeUnit.SECONDS));
        assertEquals(Run.EXIT_FAILURE, second.exitValue());
        assertTrue(server.isAlive());

        File zip = new File(tmp.getRoot(), "backup.zip");
        // Backup output is the only one not sent to a file, so it can appear in the assertion
        // message below.
        Process backup = fishEyeCtl("backup", zip.getPath()).start();
        assertTrue(backup.waitFor(120, TimeUnit.SECONDS));
        assertEquals(read(backup.getInputStream()), 0, backup.exitValue());
        ZipFile z = new ZipFile(zip);
        assertTrue(z.getEntry("config.xml") != null);
        z.close();

        Process stop = fishEyeCtl("stop").start();
        assertTrue(stop.waitFor(120, TimeUnit.SECONDS));
        assertEquals(0, stop.exitValue());
        // stop makes the running server exit with status 0.
        assertTrue(server.waitFor(120, TimeUnit.SECONDS));
        assertEquals(0, server.exitValue());
    }

    private ProcessBuilder fishEyeCtl(String... args) {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-cp");
        // Falls back to this JVM's class path when surefire.test.class.path is not set.
        cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        cmd.add("-Dfisheye.home=" + new File("src/main/home").getAbsolutePath());
        cmd.add("-Dfisheye.inst=" + inst.getAbsolutePath());
        cmd.add("com.evbevex.fisheye.FishEyeCtl");
        for (String a : args) {
            cmd.add(a);
        }
        ProcessBuilder pb = new ProcessBuilder(cmd);
        // stderr is merged into stdout, so one file or stream holds all the output.
        pb.redirectErrorStream(true);
        if (!"backup".equals(args[0])) {
            // nanoTime keeps the names of repeated commands, such as the two runs, apart.
            pb.redirectOutput(new File(tmp.getRoot(), args[0] + "-" + System.nanoTime() + ".out"));
        }
        return pb;
    }

    private static void waitForPort(int port, Process p) throws Exception {
        // 180,000 ms is three minutes.
        long end = System.currentTimeMillis() + 180000;
        while (System.currentTimeMillis() < end) {
            // Fails at once if the server exited instead of waiting out the deadline.
            assertTrue("server process ended", p.isAlive());
            try {
                new Socket("127.0.0.1", port).close();
                return;
            } catch (IOException e) {
                Thread.sleep(250);
            }
        }
        // Always fails; reached only when the deadline passes.
        assertFalse("server did not open port " + port, true);
    }

    private static String read(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            sb.append(new String(buf, 0, n, "UTF-8"));
        }
        in.close();
        return sb.toString();
    }
}
