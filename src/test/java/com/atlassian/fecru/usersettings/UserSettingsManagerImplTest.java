/*
 * Integration tests for per-user settings stored through UserSettingsManagerImpl, run against a
 * test instance loaded fresh for each test with two saved users. They cover typed puts and gets
 * for boolean, string and long values, and show that settings are kept separately per user. They
 * also check that reading a key with the wrong type throws, that a put can change a key's type,
 * and that removal works. The last tests cover the key length limit and the rejection of null keys
 * and values.
 */
package com.atlassian.fecru.usersettings;

import com.atlassian.fecru.user.EffectiveUserProviderImpl;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.spi.impl.DefaultTxTemplate;
import com.atlassian.fugue.Option;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.dbutils.ModelUtils;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.google.common.base.Strings;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.atlassian.fugue.Option.none;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class UserSettingsManagerImplTest {

    private UserSettingsManagerImpl userSettingsManager;
    private FecruUser fred;
    private FecruUser jim;

    @Before
    public void setUp() throws Exception {
        // The test instance must be loaded before users are saved, because makeAndSaveUser
        // persists into it.
        TestFishEyeInstances.loadSanity1();

        // The manager is given a transaction template, so each call it makes runs within a
        // transaction rather than relying on the test to open one.
        userSettingsManager = new UserSettingsManagerImpl(new DefaultTxTemplate(new EffectiveUserProviderImpl()));
        fred = ModelUtils.makeAndSaveUser("fred");
        jim = ModelUtils.makeAndSaveUser("jim");
    }

    @After
    public void tearDown() throws Exception {
        // The Hibernate session is closed before the instance is stopped.
        HibernateUtil.closeSession();
        TestFishEyeInstances.stop();
    }

    @Test public void testNoSettings() {
        // A newly saved user has no keys, so getKeys returns an empty collection rather than null.
        assertTrue(userSettingsManager.getKeys(fred).isEmpty());
    }

    @Test public void testCreateSettings() {
        userSettingsManager.putBoolean(fred, "foo-true", true);
        userSettingsManager.putBoolean(fred, "foo-false", false);
        userSettingsManager.putString(fred, "bar", "barvalue");
        userSettingsManager.putLong(fred, "baz", 1234L);

        // Settings written for fred must not appear under jim.
        assertTrue(userSettingsManager.getSettings(jim).isEmpty());

        // Four puts with four distinct keys give four keys, so values of different types share one
        // key space per user.
        assertEquals(4, userSettingsManager.getKeys(fred).size());

        Map<String, UserSetting> settings = userSettingsManager.getSettings(fred);
        assertEquals(4, settings.size());

        assertTrue(userSettingsManager.getBoolean(fred, "foo-true").get());
        assertFalse(userSettingsManager.getBoolean(fred, "foo-false").get());
        assertEquals("barvalue", userSettingsManager.getString(fred, "bar").get());
        assertEquals(Long.valueOf(1234L), userSettingsManager.getLong(fred, "baz").get());

        //attempt to retrieve the wrong type of setting for a given key
        try {
            // foo-true holds a boolean, so asking for it as a string throws rather than converting
            // the value.
            userSettingsManager.getString(fred, "foo-true");
            fail("exception expected");
        }
        catch (RuntimeException e) {
            //expected
        }

        // jim never stored foo-true, so the lookup returns none() instead of throwing.
        assertEquals(none(), userSettingsManager.getBoolean(jim, "foo-true"));
    }

    @Test public void testUpdateSettings() {
        userSettingsManager.putString(jim, "bar", "barvalue");
        assertEquals("barvalue", userSettingsManager.getString(jim, "bar").get());

        //update the setting in place and the type too
        userSettingsManager.putBoolean(jim, "bar", true);

        //attempt to retrieve the wrong type of setting for a given key
        try {
            userSettingsManager.getString(jim, "bar");
            fail("exception expected");
        }
        catch (RuntimeException e) {
            //expected
        }

        // The update replaced the string value, so the key now reads back as a boolean.
        assertEquals(Boolean.TRUE, userSettingsManager.getBoolean(jim, "bar").get());
    }

    @Test public void testRemoveSettings() {
        userSettingsManager.putString(jim, "bar", "barvalue");
        assertEquals("barvalue", userSettingsManager.getString(jim, "bar").get());

        userSettingsManager.remove(jim, "bar");

        // The cast gives none() the same Option<String> type as the result being compared.
        assertEquals((Option<String>)none(), userSettingsManager.getString(jim, "bar"));
    }

    @Test public void testLongKey() {
        // A 200-character key is stored and read back, but 201 characters is rejected, so 200 is
        // the longest key accepted.
        String cc = Strings.repeat( "x", 200 );

        userSettingsManager.putString(jim, cc, "test1");
        assertEquals("test1", userSettingsManager.getString(jim, cc).get());

        try {
            userSettingsManager.putString(jim, cc + "a", "test2");
            fail("Exception expected");
        }
        catch (RuntimeException e) {
            //expected
        }
    }

    @Test public void testNulls() {
        // Nulls are expected to fail with IllegalArgumentException specifically, which is narrower
        // than the RuntimeException caught in the other tests.
        try {
            userSettingsManager.putString(jim, "key", null);
            fail("Exception expected -- null value");
        }
        catch (IllegalArgumentException e) {
            //expected
        }

        try {
            userSettingsManager.putString(jim, null, "x");
            fail("Exception expected -- null key");
        }
        catch (IllegalArgumentException e) {
            //expected
        }
    }
}
