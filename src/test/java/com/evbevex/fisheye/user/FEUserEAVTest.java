package com.evbevex.fisheye.user;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Users kept in var/data/data0.bin, which RootConfig opens on start, written and read through the
 * user manager's FEUserEAV.
 */
public class FEUserEAVTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File instance;
    private RootConfig rc;

    /**
     * Each open builds a fresh RootConfig, makes it AppConfig's config and keeps it in rc for
     * tearDown.
     */
    private RootConfig open() throws Exception {
        rc = new RootConfig();
        AppConfig.resetConfig(rc);
        rc.load(new File(instance, "config.xml"));
        rc.start(); // opens the database through openDB()
        return rc;
    }

    @After
    public void tearDown() {
        // Only the config opened last is shut down here; the first one is shut down inside the
        // test.
        rc.fullShutdown();
        AppConfig.overrideAppHome(null, null);
    }

    @Test
    public void userWrittenToData0IsReadBackAfterReopening() throws Exception {
        instance = tmp.newFolder("inst");
        // Starting the config needs the template folder.
        new File(instance, "template").mkdir();
        AppConfig.overrideAppHome(instance, instance);
        FileWriter w = new FileWriter(new File(instance, "config.xml"));
        w.write("<?xml version=\"1.0\"?>\n<config version=\"1.0\" control-bind=\"127.0.0.1:18079\">\n"
                + "  <web-server><http bind=\":18060\"/></web-server>\n  <api enabled=\"false\"/>\n"
                + "  <repository-defaults><linker/><allow/><tarball enabled=\"false\"/></repository-defaults>\n"
                + "</config>\n");
        w.close();

        UserManager users = open().getUserManager();
        File data0 = new File(instance, "var/data/data0.bin");
        // With the instance as application home, the database file lands at
        // inst/var/data/data0.bin.
        assertEquals(data0.getAbsoluteFile(), rc.getDB0File().getAbsoluteFile());
        assertTrue(data0.isFile());
        FEUser alice = new FEUser("alice");
        alice.setEmail("alice@example.com");
        alice.setDisplayName("Alice");
        alice.setPasswordHash("hash");
        alice.setAuthType(FEUser.AUTH_LDAP);
        users.updateUser(alice);
        users.updateUser(new FEUser("bob"));
        // Shutting down before reopening makes the reads below come from data0.bin, not from the
        // running instance.
        rc.fullShutdown();

        users = open().getUserManager();
        FEUser loaded = users.getUser("alice");
        assertEquals("alice@example.com", loaded.getEmail());
        assertEquals("Alice", loaded.getDisplayName());
        assertEquals("hash", loaded.getPasswordHash());
        assertEquals(FEUser.AUTH_LDAP, loaded.getAuthType());
        assertEquals("alice", users.getUsernameByEmail("alice@example.com"));
        // Usernames come back in the order alice, bob.
        assertEquals(Arrays.asList("alice", "bob"), users.getAllUsernames());
        assertNull(users.getUser("carol"));

        // a new email replaces the old one in the email index
        loaded.setEmail("a@example.org");
        users.updateUser(loaded);
        assertNull(users.getUsernameByEmail("alice@example.com"));
        assertEquals("alice", users.getUsernameByEmail("a@example.org"));
    }
}
