/*
 * Tests for the FishEyeSysProps loaders and reloadProperties. Each test writes or removes a system
 * property, calls a loader with a default and sometimes a minimum and maximum, and checks the
 * value returned. The rule restores system properties after every test, so the shared key and the
 * spring settings set here do not carry into other tests. The later tests check that
 * reloadProperties refreshes a static field and adds a profile to spring.profiles.active when
 * fisheye.use.async.global.permission.cache is true.
 */
package com.evbevex.fisheye;

import org.junit.Rule;
import org.junit.Test;
import org.junit.contrib.java.lang.system.RestoreSystemProperties;

import static org.hamcrest.Matchers.arrayContainingInAnyOrder;
import static org.hamcrest.Matchers.closeTo;
import static org.hamcrest.Matchers.nullValue;
import static org.hamcrest.core.Is.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assume.assumeThat;

public class FishEyeSysPropsTest {

    /**
     * Restores system properties only; static values that reloadProperties loaded are not reloaded
     * by this rule after a test.
     */
    @Rule
    public RestoreSystemProperties restoreSystemProperties = new RestoreSystemProperties();

    /**
     * One key shared by the loader tests; each test sets or removes it first, so no test depends
     * on the order tests run in.
     */
    private static final String TEST_PROPERTY = "test.property";

    @Test
    public void testIntProperty() throws Exception {
        System.getProperties().setProperty(TEST_PROPERTY, "5");
        // The last argument is the default, returned when the property is missing or cannot be
        // used.
        int value = FishEyeSysProps.loadIntProperty(TEST_PROPERTY, 6);
        assertEquals("System property was not set correctly", 5, value);
    }

    @Test
    public void testIntOverflow() throws Exception {
        // Builds the string 2147483648, one past Integer.MAX_VALUE; the test expects the default 6
        // rather than a wrapped or clamped value.
        final String tooBigForInt = String.valueOf((long) Integer.MAX_VALUE + 1);
        System.getProperties().setProperty(TEST_PROPERTY, tooBigForInt);
        int value = FishEyeSysProps.loadIntProperty(TEST_PROPERTY, 6);
        assertEquals("System property was not set correctly", 6, value);
    }

    @SuppressWarnings("ConstantConditions")
    @Test
    public void testUnsetintProperty() throws Exception {
        // Removed explicitly so the key is unset whatever ran before.
        System.getProperties().remove(TEST_PROPERTY);
        int value = FishEyeSysProps.loadIntProperty(TEST_PROPERTY, 6);
        assertEquals("System property was not set correctly to default", 6, value);
    }

    @SuppressWarnings("ConstantConditions")
    @Test
    public void testBadIntProperty() throws Exception {
        // A non-numeric value must fall back to the default, not throw.
        System.getProperties().setProperty(TEST_PROPERTY, "Blah");
        int value = FishEyeSysProps.loadIntProperty(TEST_PROPERTY, 6);
        assertEquals("System property was not set correctly to default value on bad input", 6, value);
    }

    @SuppressWarnings("ConstantConditions")
    @Test
    public void testIntLimitsProperty() throws Exception {
        System.getProperties().setProperty(TEST_PROPERTY, "8");
        // Arguments are name, minimum, maximum, default: 8 is above the maximum 7 so 7 is
        // returned, and 1 below the minimum 2 gives 2.
        int value = FishEyeSysProps.loadIntProperty(TEST_PROPERTY, 2, 7, 6);
        assertEquals("System property was not set correctly to max value on too large a value", 7, value);

        System.getProperties().setProperty(TEST_PROPERTY, "1");
        value = FishEyeSysProps.loadIntProperty(TEST_PROPERTY, 2, 7, 6);
        assertEquals("System property was not set correctly to min value on too small a value", 2, value);

        // The bounds are inclusive: 7 and 2 are returned unchanged.
        System.getProperties().setProperty(TEST_PROPERTY, "7");
        value = FishEyeSysProps.loadIntProperty(TEST_PROPERTY, 2, 7, 6);
        assertEquals("System property was not set correctly on upper bound", 7, value);

        System.getProperties().setProperty(TEST_PROPERTY, "2");
        value = FishEyeSysProps.loadIntProperty(TEST_PROPERTY, 2, 7, 6);
        assertEquals("System property was not set correctly on lower bound", 2, value);
    }

    @SuppressWarnings("ConstantConditions")
    @Test
    public void testDoubleProperty() throws Exception {
        System.getProperties().setProperty(TEST_PROPERTY, "0.1");
        // closeTo with a small tolerance is used because the result is a parsed double; once the
        // key is removed the default 0.2 comes back.
        double value = FishEyeSysProps.loadDoubleProperty(TEST_PROPERTY, (double) 0, (double) 1, 0.2);
        assertThat("System property was not set correctly", value, closeTo(0.1, 0.0001));

        System.getProperties().remove(TEST_PROPERTY);
        value = FishEyeSysProps.loadDoubleProperty(TEST_PROPERTY, (double) 0, (double) 1, 0.2);
        assertThat("System property was not set correctly", value, closeTo(0.2, 0.0001));
    }

    @SuppressWarnings("ConstantConditions")
    @Test
    public void testBooleanProperty() throws Exception {
        // "true" gives true; with the key removed the default false is returned.
        System.getProperties().setProperty(TEST_PROPERTY, "true");
        boolean value = FishEyeSysProps.loadBooleanProperty(TEST_PROPERTY, false);
        assertEquals("System property was not set correctly", true, value);

        System.getProperties().remove(TEST_PROPERTY);
        value = FishEyeSysProps.loadBooleanProperty(TEST_PROPERTY, false);
        assertEquals("System property was not set correctly", false, value);
    }

    @SuppressWarnings("ConstantConditions")
    @Test
    public void testLongProperty() throws Exception {
        // A value past the int range shows the long loader keeps it whole within 0 to
        // Long.MAX_VALUE.
        long bigLong = (long) Integer.MAX_VALUE + 1;
        System.getProperties().setProperty(TEST_PROPERTY, Long.toString(bigLong));
        long value = FishEyeSysProps.loadLongProperty(TEST_PROPERTY, (long) 0, Long.MAX_VALUE, 100L);
        assertEquals("System property was not set correctly", bigLong, value);
    }
    
    @Test
    public void testSystemPropsLoaded() throws Exception {
        // The field holds whatever reloadProperties last read, so the default 60 and then the set
        // value 80 only appear after each reload call.
        System.getProperties().remove("fisheye.avatar.ttl.mins");
        FishEyeSysProps.reloadProperties();
        assertEquals("Avatar TTL not set to default value", 60, FishEyeSysProps.AVATAR_TTL_MINUTES);

        System.getProperties().setProperty("fisheye.avatar.ttl.mins", "80");
        FishEyeSysProps.reloadProperties();
        assertEquals("Avatar TTL not set to property value value", 80, FishEyeSysProps.AVATAR_TTL_MINUTES);
    }

    @Test
    public void testSpringProfilesPropertyWhenNoDefaultAndNoCustom() throws Exception {
        // With neither property set, reloading must not create spring.profiles.active.
        System.clearProperty("spring.profiles.active");
        System.clearProperty("fisheye.use.async.global.permission.cache");
        assumeNoSpringProfilesActiveSet();

        FishEyeSysProps.reloadProperties();

        assertNull(System.getProperty("spring.profiles.active"));
    }

    @Test
    public void testSpringProfilesPropertyWhenNoDefault() throws Exception {
        System.clearProperty("spring.profiles.active");
        // With the flag true and no existing profiles, the result holds asyncGlobalPermissionCache
        // alone.
        System.setProperty("fisheye.use.async.global.permission.cache", "true");
        assumeNoSpringProfilesActiveSet();

        FishEyeSysProps.reloadProperties();

        assertThat(System.getProperty("spring.profiles.active").split(","),
                is(arrayContainingInAnyOrder("asyncGlobalPermissionCache")));
    }

    private void assumeNoSpringProfilesActiveSet() {
        // assumeThat skips the test instead of failing it when spring.profiles.active was already
        // set from outside and could not be cleared.
        assumeThat("This test requires spring.profiles.active property to be null; " +
                        "we cannot clear this property in CI, where it is set via -D flag",
                System.getProperty("spring.profiles.active"), is(nullValue()));
    }

    @Test
    public void testSpringProfilesPropertyWhenNoCustom() throws Exception {
        // Existing profiles stay as they were when the flag is absent.
        System.setProperty("spring.profiles.active", "profile1,profile2");
        System.clearProperty("fisheye.use.async.global.permission.cache");

        FishEyeSysProps.reloadProperties();

        assertThat(System.getProperty("spring.profiles.active").split(","),
                is(arrayContainingInAnyOrder("profile1", "profile2")));
    }

    @Test
    public void testSpringProfilesPropertyWhenDefaultAndCustom() throws Exception {
        // With both set, the flag's profile is added to the existing list.
        System.setProperty("spring.profiles.active", "profile1,profile2");
        System.setProperty("fisheye.use.async.global.permission.cache", "true");

        FishEyeSysProps.reloadProperties();

        // The value is split on commas and matched in any order, so only the set of profiles is
        // checked, not their order.
        assertThat(System.getProperty("spring.profiles.active").split(","),
                is(arrayContainingInAnyOrder("profile1", "profile2", "asyncGlobalPermissionCache")));
    }
}
