package com.evbevex.fisheye.user;

import com.evbevex.fisheye.config.DB0EAV;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FEUserEAVTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void userWrittenToData0IsReadBackAfterReopening() throws Exception {
        File file = new File(tmp.getRoot(), "var/data/data0.bin");
        InfinityDbHandle db0 = DB0EAV.open(file);
        FEUserEAV eav = new FEUserEAV(db0.get());
        FEUser alice = new FEUser("alice");
        alice.setEmail("alice@example.com");
        alice.setDisplayName("Alice");
        alice.setPasswordHash("hash");
        alice.setAuthType(FEUser.AUTH_LDAP);
        eav.update(alice);
        eav.update(new FEUser("bob"));
        db0.close();

        db0 = DB0EAV.open(file);
        eav = new FEUserEAV(db0.get());
        FEUser loaded = eav.load("alice");
        assertEquals("alice@example.com", loaded.getEmail());
        assertEquals("Alice", loaded.getDisplayName());
        assertEquals("hash", loaded.getPasswordHash());
        assertEquals(FEUser.AUTH_LDAP, loaded.getAuthType());
        assertEquals("alice", eav.getUsernameForEmail("alice@example.com"));
        assertEquals(Arrays.asList("alice", "bob"), eav.listAllUserNames());
        assertNull(eav.load("carol"));

        // a new email replaces the old one in the email index
        loaded.setEmail("a@example.org");
        eav.update(loaded);
        assertNull(eav.getUsernameForEmail("alice@example.com"));
        assertEquals("alice", eav.getUsernameForEmail("a@example.org"));
        db0.close();
    }
}
