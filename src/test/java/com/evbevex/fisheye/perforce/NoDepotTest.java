/*
 * Slurps the "nodepot" dump with slurp errors ignored and warnings flagged. It then checks that
 * the errors the harness recorded contain the exact text for the failed describe command, with the
 * server port filled in from FisheyeTestEnv.
 */
package com.evbevex.fisheye.perforce;

import com.atlassian.fecru.utils.collectors.ImmutableCollectors;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.apache.log4j.spi.LoggingEvent;
import org.junit.Assert;
import org.junit.Test;

public class NoDepotTest extends P4TestBase {

    /**
     * The only placeholder is %d, which takes P4D_PORT; for port 1666 the text starts
     * "[[localhost:1666//depot]".
     */
    private static final String P4_ERROR_MESSAGE_FORMAT = "[[localhost:%d//depot]" +
            " Problem executing describe -dn 1 2 3 4: " +
            "com.atlassian.utils.process.ProcessException:Non-zero exit code: " +
            "1 | Librarian diff depot/test/test.txt failed.";

    @Override
    protected String getDumpName() {
        return "nodepot";
    }

    @Override
    protected boolean getIgnoreSlurpErrors() {
        return true;
    }

    @Override
    protected boolean getFlagWarnings() {
        return true;
    }

    @Test
    public void testSlurpShouldFailWithErrors() throws DbException, IOException {
        List<String> slurpErrors = testHarness.getSlurpErrors().stream()
                .map(LoggingEvent::getMessage)
                .map(Object::toString)
                .collect(ImmutableCollectors.toList());
        // String.matches needs the whole message to equal this wildcard-free pattern, so it rarely
        // picks a message; orElse then falls back to the list's toString, which is split into
        // lines. The leading extra "[" in the expected text is the one List.toString puts before
        // the first element, so the check passes when the error is the first recorded message and
        // its first line equals the rest of the format.
        Set<String> p4ClientExceptionLines = Sets.newHashSet(slurpErrors.stream()
                .filter(message -> message.matches("Problem executing describe -dn 1 2 3 4"))
                .findAny()
                .orElse(slurpErrors.toString())
                .split(System.getProperty("line.separator", "\n")));
        String p4ErrorMessage =
                String.format(P4_ERROR_MESSAGE_FORMAT, FisheyeTestEnv.P4D_PORT);

        Assert.assertTrue("P4 Client should fail with missing depot files. " +
                        "Expected " + p4ErrorMessage + " but was: " + slurpErrors,
                p4ClientExceptionLines.contains(p4ErrorMessage));
    }
}
