package com.evbevex.fisheye.util;

import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.hibernate.SessionState;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.user.UserManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.regex.Pattern;

import org.hamcrest.CoreMatchers;
import org.hamcrest.MatcherAssert;
import org.hibernate.Session;
import org.junit.Assert;
import org.mockito.Mockito;

public class TestUtil
{

    public static void writeToFile(File dest, String s) throws IOException
    {
        // A null string writes nothing and leaves the file untouched.
        if (s == null)
        {
            return;
        }
        FileWriter out = new FileWriter(dest);
        out.write(s);
        out.close();
    }

    public static void writeToFile(File aFile, String[] aLines) throws IOException
    {
        FileWriter out = new FileWriter(aFile);
        for (String line : aLines)
        {
            out.write(line);
            // Every line is terminated, including the last.
            out.write("\n");
        }
        out.close();
    }


    public static void assertRegex(Pattern pattern, boolean matches, String... strings)
    {
        for (String s : strings)
        {
            // find() accepts a match anywhere in the string, not only a match of the whole string.
            Assert.assertEquals(matches, pattern.matcher(s).find());
        }
    }

    public static void assertRegexMatches(Pattern pattern, String... strings)
    {
        assertRegex(pattern, true, strings);
    }

    public static void assertRegexFails(Pattern pattern, String... strings)
    {
        assertRegex(pattern, false, strings);
    }

    /**
     * Adds a user unless a licensed user with that name already exists.
     *
     * @param username    the username
     * @param displayName the display name
     * @param email       an e-mail address
     * @throws Exception if the user can't be added
     */
    @Deprecated
    public static void addFisheyeUser(String username, String displayName, String email) throws Exception
    {
        UserManager um = AppConfig.getsConfig().getUserManager();

        if (!um.existsLicensedUser(username))
        {
            // assume password is the username unencrypted for testing purposes only
            um.addUser(username, displayName, email, username, /*isReadOnly=*/false);
        }
    }


    /**
     * Sets a new value for a static final field field.
     *
     * @param field static field
     * @param value the new value of the field
     * @throws Exception if the field assignment doesn't work
     */
    public static void setStaticFinalField(final Field field, final Object value) throws Exception
    {
        field.setAccessible(true);

        // Reads the private "modifiers" field of Field. This relies on JDK internals, and
        // getDeclaredField throws where the JDK hides that field.
        final Field modifiersField = Field.class.getDeclaredField("modifiers");
        modifiersField.setAccessible(true);

        // Clearing FINAL lets the set() below replace a static final value.
        modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);

        // The receiver is null because the field is static.
        field.set(null, value);
    }

    /**
     * Mocks the static <code>HibernateUtil.threadSessionState</code> <code>ThreadLocal</code> so that all calls to <code>HibernateUtil#getSessionState</code> and
     * <code>getSession</code> return proviced session.<br /><br />All subsequent hibernate calls will go through the provided session - use with
     * caution!<br/>And ALWAYS remember to call <code>TestUtil#restoreHibernateUtilSession</code> after done! Preferable put it into
     * <code>@After</code>.
     *
     * @param session a Hibernate session to mock
     * @throws Exception if session can't be mocked
     */
    public static void mockHibernateUtilSession(final Session session) throws Exception
    {
        // Both preconditions are checked before anything is replaced, so a failure leaves
        // HibernateUtil unchanged.
        MatcherAssert.assertThat("Session can't be null for the mocking to work", session, CoreMatchers.is(CoreMatchers.notNullValue()));
        MatcherAssert.assertThat("Session#isOpen must return true for the mocking to work", session.isOpen(), CoreMatchers.is(true));

        final SessionState sessionState = Mockito.mock(SessionState.class);
        // Mocking the raw ThreadLocal type gives an unchecked assignment. Its get() is stubbed
        // below, so every thread sees the same session state.
        final ThreadLocal<SessionState> sessionStateThreadLocal = Mockito.mock(ThreadLocal.class);

        Mockito.when(sessionState.getSession()).thenReturn(session);
        Mockito.when(sessionStateThreadLocal.get()).thenReturn(sessionState);

        setStaticFinalField(HibernateUtil.class.getDeclaredField("threadSessionState"), sessionStateThreadLocal);
    }

    /**
     * Restores the original state of <code>HibernateUtil</code>.<br/>Use <code>@After</code> or <code>@AfterClass</code> annotations to make sure it is
     * called.
     *
     * @throws Exception if session can't be restored
     * @see TestUtil#mockHibernateUtilSession for more details.
     */
    public static void restoreHibernateUtilSession() throws Exception
    {
        // A new, empty ThreadLocal replaces the mock, so any session state held before the mock
        // was installed is not brought back.
        setStaticFinalField(HibernateUtil.class.getDeclaredField("threadSessionState"), new ThreadLocal());
    }
}
