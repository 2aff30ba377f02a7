package com.evbevex.fisheye.config;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.license.LicenseException;
import com.evbevex.fisheye.rep.RepositoryHandle;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * config.xml read, validated, upgraded and saved through RootConfig, its repositories set up, and
 * the licence check that keeps them from starting without a licence that verifies.
 */
public class RootConfigLoadTest {

    /** length-prefixed data followed by a "signature" that the key does not verify */
    private static final String UNSIGNED_CERT = java.util.Base64.getEncoder().encodeToString(
            new byte[]{0, 0, 0, 4, 'd', 'a', 't', 'a', 1, 2, 3, 4, 5, 6, 7, 8});

    /**
     * Each test gets a fresh instance directory, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File instance;
    private RootConfig rc;

    @Before
    public void setUp() throws Exception {
        instance = tmp.newFolder("inst");
        // Home is the source tree's home directory and the instance is the temporary folder.
        // tearDown clears both so no later test inherits them.
        AppConfig.overrideAppHome(new File("src/main/home").getAbsoluteFile(), instance);
        rc = new RootConfig();
        AppConfig.resetConfig(rc);
    }

    @After
    public void tearDown() {
        // This runs even when the test failed.
        rc.fullShutdown();
        AppConfig.overrideAppHome(null, null);
    }

    private File write(String license, String body) throws Exception {
        File f = new File(instance, "config.xml");
        FileWriter w = new FileWriter(f);
        // The licence text goes before <web-server> and the body after <repository-defaults>.
        // max-threads sits on <http>, where loading moves it to <web-server>.
        w.write("<?xml version=\"1.0\"?>\n<config version=\"1.0\" control-bind=\"127.0.0.1:18079\">\n"
                + license
                + "  <web-server><http bind=\":18060\" max-threads=\"20\"/></web-server>\n"
                + "  <api enabled=\"true\"/>\n"
                + "  <repository-defaults><linker/><allow/><tarball enabled=\"false\"/></repository-defaults>\n"
                + body + "</config>\n");
        w.close();
        return f;
    }

    private File writeSvn(String license) throws Exception {
        return write(license, "  <repository name=\"rep1\" enabled=\"true\">\n"
                + "    <svn url=\"file://" + new File(tmp.getRoot(), "svnrep").getAbsolutePath() + "\" path=\"trunk\"/>\n"
                + "  </repository>\n");
    }

    @Test
    public void configLoadsUpgradesAndSavesChanges() throws Exception {
        // With no <license> element written, load still produces a licence entry holding a server
        // ID.
        File f = writeSvn("");
        rc.load(f);
        assertEquals("127.0.0.1:18079", rc.getConfig().getControlBind());
        assertEquals(":18060", rc.getConfig().getWebServer().getHttp().getBind());
        assertEquals("trunk", rc.getConfig().getRepositoryArray(0).getSvn().getPath());
        // upgraded: the thread limit moves from <http> to <web-server>
        assertEquals(20, rc.getConfig().getWebServer().getMaxThreads().intValue());
        assertFalse(rc.getConfig().getWebServer().getHttp().isSetMaxThreads());
        // the first load gives the server an ID and saves it
        String sid = rc.getConfig().getLicense().getSID();
        assertNotNull(sid);

        rc.getConfig().setControlBind("127.0.0.1:18099");
        // This saves back to the same file that load read.
        rc.saveConfig();

        // A fresh RootConfig rereads the saved file. The change, the ID and the upgraded layout
        // must all survive the round trip.
        RootConfig again = new RootConfig();
        again.load(f);
        assertEquals("127.0.0.1:18099", again.getConfig().getControlBind());
        assertEquals(sid, again.getConfig().getLicense().getSID());
        assertEquals(20, again.getConfig().getWebServer().getMaxThreads().intValue());
        assertFalse(again.getConfig().getWebServer().getHttp().isSetMaxThreads());
        // The saved repository carries a security setting that the written file did not have.
        assertTrue(again.getConfig().getRepositoryArray(0).isSetSecurity());
    }

    @Test
    public void unlicensedServerStartsNoRepository() throws Exception {
        rc.load(writeSvn("  <license><fisheye>" + UNSIGNED_CERT + "</fisheye></license>\n"));
        try {
            rc.loadLicense();
            fail("licence accepted");
        } catch (LicenseException expected) {
        }
        // A refused licence leaves no licence behind.
        assertNull(rc.getLicense());

        // Startup and repository set-up go ahead without a licence.
        rc.start();
        assertEquals("127.0.0.1:18079", rc.getControlBind());
        List<RepositoryHandle> handles = rc.getRepositoryManager().getHandles();
        assertEquals(1, handles.size());
        RepositoryHandle h = rc.getRepositoryManager().getRepository("rep1");
        assertEquals("svn", h.getCfg().getRepositoryType());
        assertNull(rc.getRepositoryManager().getRepository("rep2"));

        rc.startRepositories();
        // Without a licence, startRepositories leaves the repository stopped.
        assertTrue(h.isStopped());
    }

    @Test
    public void licencesThatDoNotVerifyAreRefused() throws Exception {
        assertRefused("  <license><fisheye>not a licence at all</fisheye></license>\n");
        // the other (multi-line) format
        assertRefused("  <license><fisheye>AAABkw0ODAoPeNp1kUtv2zAQhU\nmzAQhU==</fisheye></license>\n");
        // a licence file in the instance directory
        FileWriter w = new FileWriter(new File(instance, "fisheye.license"));
        // The licence file format: a product line and a base64 certificate.
        w.write("Product: FishEye\nCertificate: " + UNSIGNED_CERT + "\n");
        w.close();
        assertRefused("");
        // A refused licence from the file is not copied into the config's <fisheye> element.
        assertFalse(rc.getConfig().getLicense().isSetFisheye());
    }

    /**
     * Each call rewrites config.xml and reloads it into the same RootConfig.
     */
    private void assertRefused(String license) throws Exception {
        rc.load(writeSvn(license));
        try {
            rc.loadLicense();
            fail("licence accepted: " + license);
        } catch (LicenseException expected) {
        }
        assertNull(rc.getLicense());
    }

    @Test
    public void unknownElementIsRefused() throws Exception {
        assertConfigRefused(write("", "  <no-such-element/>\n"));
    }

    @Test
    public void badValueIsRefused() throws Exception {
        // "maybe" is not a boolean, so loading fails with ConfigException.
        assertConfigRefused(write("", "  <repository name=\"rep1\" enabled=\"maybe\"><svn url=\"u\" path=\"\"/></repository>\n"));
    }

    private void assertConfigRefused(File f) throws Exception {
        try {
            rc.load(f);
            fail("config accepted");
        } catch (ConfigException expected) {
        }
    }
}
