/*
 * Tests AbstractAdminLogMessageSource through a minimal subclass that reports a single log file.
 * Admin users are expected to get exactly one success or problem message, chosen by whether the
 * file has WARN or ERROR lines. Non-admins, a missing file or a dismissed message should give no
 * messages. ISO-8859-2 files are checked under both a matching and a UTF-8 default encoding. Two
 * rules restore system properties and clear the cached JVM default charset around each test, so a
 * test that changes file.encoding affects only itself.
 */
package com.evbevex.crucible.hibernate.upgrade;

import com.atlassian.fecru.properties.RepositoryPropertyManager;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.evbevex.fisheye.web.filters.SystemMessage;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.contrib.java.lang.system.RestoreSystemProperties;
import org.junit.rules.ExternalResource;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThat;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.when;

public class AbstractAdminLogMessageSourceTest {
    /**
     * Used both as a Charset name for writing files and as the value of the file.encoding system
     * property.
     */
    private static final String ISO_8859_2 = "ISO8859_2";
    /**
     * Only the WARN and ERROR lines are expected to turn the outcome into a problem message; INFO
     * lines alone give success.
     */
    private static final String INFO_LINE = "2015-10-21 07:28:00,000 INFO  - We did it, doc!";
    private static final String WARN_LINE = "1955-11-05 07:28:00,000 WARN - I like the 50s, though that's unexpected.";
    private static final String ERROR_LINE = "1885-01-01 12:00:00,000 ERROR - Damn, I'm in Wild West!";

    /**
     * Holds non-ASCII letters that ISO-8859-2 can encode, so reading it with the wrong charset
     * changes its bytes.
     */
    private static final String ISO_8859_2_LINE = "1885-01-01 12:00:00,000 INFO - Successfully migrated user 'Siężyr Niedołóż-Ćwiąkała'";

    /**
     * TASK_NAME has to match the opening words of the ExpectedMessage texts, which are built from
     * it.
     */
    public static final String DISMISS_PROPERTY = "some.dismiss.property";
    public static final String HELP_URL = "some.help.url";
    public static final String TASK_NAME = "Some task";

    @Rule
    public final RestoreSystemProperties restoreSystemProperties = new RestoreSystemProperties();
    @Rule
    public final ClearDefaultCharset clearDefaultCharset = new ClearDefaultCharset();

    private Path logFileHasWarnings;
    private Path logFileHasErrors;
    private Path logFileHasOnlyInfo;
    private Path logFileDoesNotExist;

    private Path logFileHasOnlyInfo_ISO8859_2_Encoding;
    private Path logFileHasErrors_ISO8859_2_Encoding;

    private EffectiveUserProvider effectiveUserProvider;
    private RepositoryPropertyManager propertyManager;

    @Before
    public void setUp() throws Exception {
        logFileHasOnlyInfo = Files.createTempFile(null, null);
        logFileHasWarnings = Files.createTempFile(null, null);
        logFileHasErrors = Files.createTempFile(null, null);

        logFileHasOnlyInfo_ISO8859_2_Encoding = Files.createTempFile(null, null);
        logFileHasErrors_ISO8859_2_Encoding = Files.createTempFile(null, null);

        // Resolves a name inside a fresh temporary directory without creating it, so this path is
        // guaranteed not to exist.
        logFileDoesNotExist = Files.createTempDirectory(null).resolve("thisFileDoesNotExist");

        // Files.write without a charset encodes as UTF-8, so these three files are plain UTF-8.
        Files.write(logFileHasOnlyInfo, ImmutableList.of(INFO_LINE, INFO_LINE, INFO_LINE));
        Files.write(logFileHasWarnings, ImmutableList.of(INFO_LINE, WARN_LINE, INFO_LINE));
        Files.write(logFileHasErrors, ImmutableList.of(INFO_LINE, ERROR_LINE, INFO_LINE));

        Files.write(logFileHasOnlyInfo_ISO8859_2_Encoding, ImmutableList.of(INFO_LINE, ISO_8859_2_LINE, INFO_LINE), Charset.forName(ISO_8859_2));
        Files.write(logFileHasErrors_ISO8859_2_Encoding,   ImmutableList.of(INFO_LINE, ISO_8859_2_LINE, ERROR_LINE), Charset.forName(ISO_8859_2));

        // An unstubbed isAdmin answers false and an unstubbed loadGlobalProperty answers null;
        // each test stubs only what it needs.
        effectiveUserProvider = mock(EffectiveUserProvider.class);
        propertyManager = mock(RepositoryPropertyManager.class);
    }

    @Test
    public void testFileDoesNotExist() throws Exception {
        List<SystemMessage> messageList = getMessagesWhen(logFileDoesNotExist);
        assertThat(messageList, is(empty()));
    }

    @Test
    public void testLogsHaveOnlyInfoFileHasISO8859_2_Encoding() throws Exception {
        when(effectiveUserProvider.isAdmin()).thenReturn(true);

        // Set after ClearDefaultCharset has emptied the cached charset, so the next
        // Charset.defaultCharset call reads this value.
        System.setProperty("file.encoding", ISO_8859_2);
        List<SystemMessage> messageList = getMessagesWhen(logFileHasOnlyInfo_ISO8859_2_Encoding);
        assertMessage(messageList, logFileHasOnlyInfo_ISO8859_2_Encoding, ExpectedMessage.SUCCESS);
    }

    @Test
    public void testLogsHaveErrorFileHasISO8859_2_Encoding() throws Exception {
        System.setProperty("file.encoding", ISO_8859_2);

        doTestLogsHaveErrorFileHasISO8859_2_Encoding();
    }

    @Test
    public void testLogsHaveErrorFileHasISO8859_2_EncodingButWeThinkUTF_8() throws Exception {
        // The file is ISO-8859-2 but the default is UTF-8; the ERROR line is still expected to be
        // found and to give a problem message.
        System.setProperty("file.encoding", "UTF8");

        doTestLogsHaveErrorFileHasISO8859_2_Encoding();
    }

    private void doTestLogsHaveErrorFileHasISO8859_2_Encoding() throws Exception {
        when(effectiveUserProvider.isAdmin()).thenReturn(true);

        List<SystemMessage> messageList = getMessagesWhen(logFileHasErrors_ISO8859_2_Encoding);
        assertMessage(messageList, logFileHasErrors_ISO8859_2_Encoding, ExpectedMessage.PROBLEM);
    }

    @Test
    public void testLogsHaveOnlyInfo() throws Exception {
        when(effectiveUserProvider.isAdmin()).thenReturn(true);

        List<SystemMessage> messageList = getMessagesWhen(logFileHasOnlyInfo);
        assertMessage(messageList, logFileHasOnlyInfo, ExpectedMessage.SUCCESS);
    }

    @Test
    public void testUserNotAdmin() throws Exception {
        // For a non-admin no message is returned, and propertyManager must not be touched at all,
        // so the dismissal property is never loaded.
        when(effectiveUserProvider.isAdmin()).thenReturn(false);

        List<SystemMessage> messageList = getMessagesWhen(logFileHasWarnings);
        assertThat(messageList, is(empty()));

        verifyNoMoreInteractions(propertyManager);
    }

    @Test
    public void testLogsHaveWarnings() throws Exception {
        when(effectiveUserProvider.isAdmin()).thenReturn(true);

        List<SystemMessage> messageList = getMessagesWhen(logFileHasWarnings);
        assertMessage(messageList, logFileHasWarnings, ExpectedMessage.PROBLEM);
    }

    @Test
    public void testLogsHaveErrors() throws Exception {
        when(effectiveUserProvider.isAdmin()).thenReturn(true);

        List<SystemMessage> messageList = getMessagesWhen(logFileHasErrors);
        assertMessage(messageList, logFileHasErrors, ExpectedMessage.PROBLEM);
    }

    @Test
    public void testMessageIsDismissed() throws Exception {
        when(effectiveUserProvider.isAdmin()).thenReturn(true);
        // A stored value of "true" for the dismissal property suppresses the message even though
        // the log has errors.
        when(propertyManager.loadGlobalProperty(DISMISS_PROPERTY)).thenReturn("true");

        List<SystemMessage> messageList = getMessagesWhen(logFileHasErrors);
        assertThat(messageList, is(empty()));

        // Checks that loadGlobalProperty was called exactly once, with any key.
        verify(propertyManager).loadGlobalProperty(anyString());
    }

    private List<SystemMessage> getMessagesWhen(Path logFilePath) throws Exception {
        final SimpleAdminLogMessageSource messageSource = new SimpleAdminLogMessageSource(effectiveUserProvider, propertyManager, logFilePath.toFile(), HELP_URL, DISMISS_PROPERTY, TASK_NAME);
        return messageSource.getMessages(null);
    }

    /**
     * Expects exactly one message whose text is the prefix followed by the file path and a period,
     * for example the SUCCESS prefix, then the temp file path, then ".".
     */
    private static void assertMessage(List<SystemMessage> messageList, Path file, ExpectedMessage expected) {
        assertThat(messageList,
                contains(
                        allOf(hasProperty("text", is(expected.message + file + ".")),
                                hasProperty("url", is(HELP_URL)),
                                hasProperty("adminOnly", is(true)),
                                hasProperty("messageDismissedProperty", is(Optional.of(DISMISS_PROPERTY))))));
    }

    private enum ExpectedMessage {
        PROBLEM("Some task experienced problems. Please review WARN/ERROR logs in "),
        SUCCESS("Some task has been successful. Please see details in ");

        private final String message;

        ExpectedMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Clears the private static defaultCharset field of Charset by reflection before and after
     * each test, so the file.encoding value set in a test is read fresh and does not carry over.
     */
    private class ClearDefaultCharset extends ExternalResource {
        @Override
        protected void before() throws Throwable {
            clearDefaultCharset();
        }

        @Override
        protected void after() {
            clearDefaultCharset();
        }

        private void clearDefaultCharset() {
            try {
                FieldUtils.writeDeclaredStaticField(Charset.class, "defaultCharset", null, true);
            } catch (IllegalAccessException e) {
                throw Throwables.propagate(e);
            }
        }
    }

    /**
     * Minimal concrete source whose getLogFiles returns a single LogFile built from the
     * constructor arguments.
     */
    private static class SimpleAdminLogMessageSource extends AbstractAdminLogMessageSource {
        private final File logFile;
        private final String helpUrl;
        private final String dismissProperty;
        private final String taskName;

        private SimpleAdminLogMessageSource(
                EffectiveUserProvider effectiveUserProvider, RepositoryPropertyManager propertyManager,
                File logFile,
                String helpUrl,
                String dismissProperty,
                String taskName) {
            super(effectiveUserProvider, propertyManager);
            this.logFile = logFile;
            this.helpUrl = helpUrl;
            this.dismissProperty = dismissProperty;
            this.taskName = taskName;
        }

        @Override
        protected List<LogFile> getLogFiles() {
            return ImmutableList.of(new LogFile(logFile, helpUrl, dismissProperty, taskName));
        }
    }
}
