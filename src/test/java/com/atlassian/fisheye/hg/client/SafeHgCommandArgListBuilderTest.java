/*
 * Tests for SafeHgCommandArgListBuilder, which collects Mercurial command-line arguments and
 * checks each one as it is added. Each test calls one builder method on a new builder and compares
 * getCommandArgs() against the exact tokens expected. The "PreventsUnsafeArgument" tests pass a
 * value that begins with a dash and expect IllegalArgumentException, so it cannot be read as an
 * option. Other tests show where such a value is accepted instead, because a fixed prefix comes
 * first in the same token. The last two tests call the static roughlyStartsWith helper directly,
 * with extra cases that run only on Windows.
 */
package com.atlassian.fisheye.hg.client;

import org.apache.commons.lang3.SystemUtils;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

public class SafeHgCommandArgListBuilderTest {

    private SafeHgCommandArgListBuilder safeHgCommandArgListBuilder;

    /**
     * A new builder for every test keeps arguments from earlier tests out of the list, because
     * each assertion checks the whole list.
     */
    @Before
    public void setUp() throws Exception {
        safeHgCommandArgListBuilder = new SafeHgCommandArgListBuilder();
    }

    @Test
    public void configOption() throws Exception {
        safeHgCommandArgListBuilder.configOption("key", "value");

        // Matchers.contains needs exactly these items in this order, so any extra or reordered
        // token fails the test.
        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("--config", "key=value"));
    }

    @Test
    public void configOptionAllowsUnsanitisedValues() throws Exception {
        // The value is joined after "key=" into one token, so a leading dash in the value does not
        // start that token and is kept as given.
        safeHgCommandArgListBuilder.configOption("key", "--config=hooks.pre-cat=id>/tmp/pwn2own.txt");

        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("--config", "key=--config=hooks.pre-cat=id>/tmp/pwn2own.txt"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void configOptionPreventsUnsafeArgument() throws Exception {
        // The key begins the joined "key=value" token, so a key starting with a dash would make
        // the token look like an option; the builder rejects it.
        safeHgCommandArgListBuilder.configOption("--config=hooks.pre-cat=id>/tmp/pwn2own.txt", "value");
    }

    @Test
    public void verboseModeOff() throws Exception {
        safeHgCommandArgListBuilder.verboseModeOff();

        // Turning verbose off is written as a config override, not a flag, so it produces two
        // tokens.
        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("--config", "ui.verbose=false"));
    }

    @Test
    public void verboseModeOn() throws Exception {
        safeHgCommandArgListBuilder.verboseModeOn();

        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("-v"));
    }

    @Test
    public void addAll() throws Exception {
        safeHgCommandArgListBuilder.addAll("arg1", "arg2", "arg3");

        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("arg1", "arg2", "arg3"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void addAllPreventsUnsafeArgument() throws Exception {
        // One bad element among valid ones is enough for the call to throw.
        safeHgCommandArgListBuilder.addAll("arg1", "--config=hooks.pre-cat=id>/tmp/pwn2own.txt", "arg3");
    }

    @Test
    public void addRevision() throws Exception {
        safeHgCommandArgListBuilder.addRevision("abc123");

        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("-r", "abc123"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void addRevisionPreventsUnsafeArgument() throws Exception {
        safeHgCommandArgListBuilder.addRevision("--config=hooks.pre-cat=id>/tmp/pwn2own.txt");
    }

    @Test
    public void ssh() throws Exception {
        safeHgCommandArgListBuilder.ssh("/some/path");

        // The ssh command is passed as the value after -e, as a separate token.
        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("-e", "/some/path"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void sshPreventsUnsafeArgument() throws Exception {
        safeHgCommandArgListBuilder.ssh("--config=hooks.pre-cat=id>/tmp/pwn2own.txt");
    }

    @Test
    public void template() throws Exception {
        safeHgCommandArgListBuilder.template("{someTemplate}");

        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("--template", "{someTemplate}"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void templatePreventsUnsafeArgument() throws Exception {
        // Templates are checked like revisions, so a template that begins with a dash is refused.
        safeHgCommandArgListBuilder.template("--config=hooks.pre-cat=id>/tmp/pwn2own.txt");
    }

    @Test
    public void showPatch() throws Exception {
        safeHgCommandArgListBuilder.showPatch();

        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("-p"));
    }

    @Test
    public void listChangeset() throws Exception {
        safeHgCommandArgListBuilder.listChangeset();

        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("-c"));
    }

    @Test
    public void listFileName() throws Exception {
        safeHgCommandArgListBuilder.listFileName();

        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("-f"));
    }

    @Test
    public void listLineNumber() throws Exception {
        safeHgCommandArgListBuilder.listLineNumber();

        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("-l"));
    }

    @Test
    public void addRepositoryLocation() throws Exception {
        safeHgCommandArgListBuilder.addRepositoryLocation("file:///some/location");

        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("file:///some/location"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void addRepositoryLocationPreventsUnsafeArgument() throws Exception {
        safeHgCommandArgListBuilder.addRepositoryLocation("--config=hooks.pre-cat=id>/tmp/pwn2own.txt");
    }

  @Test(expected = IllegalArgumentException.class)
    public void addRepositoryLocationPreventsUnsafeArgumentOnWindows() throws Exception {
        // Assume marks the test as skipped on other systems rather than failing it, since the
        // expected exception would not be thrown there.
        Assume.assumeTrue(SystemUtils.IS_OS_WINDOWS);
        // A leading double quote comes before the dash here, which the Windows check still treats
        // as an unsafe start.
        safeHgCommandArgListBuilder.addRepositoryLocation("\"--config=hooks.pre-cat=id>/tmp/pwn2own.txt");
    }

    @Test
    public void addPath() throws Exception {
        safeHgCommandArgListBuilder.addPath("some/file.txt");

        // Every path gets the "path:" prefix in front of it, so the token always starts with that
        // prefix.
        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("path:some/file.txt"));
    }

    @Test
    public void addPathHandlesUnsafeArgument() throws Exception {
        safeHgCommandArgListBuilder.addPath("--config=hooks.pre-cat=id>/tmp/pwn2own.txt");

        // Because of the prefix, a path that begins with a dash is accepted and kept as a literal
        // path instead of being rejected.
        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("path:--config=hooks.pre-cat=id>/tmp/pwn2own.txt"));
    }

    @Test
    public void includeMergeInfo() throws Exception {
        safeHgCommandArgListBuilder.includeMergeInfo();

        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("-m"));
    }

    @Test
    public void includeClosedBranches() throws Exception {
        safeHgCommandArgListBuilder.includeClosedBranches();

        // The same "-c" is produced as for listChangeset; the meaning of a flag depends on the hg
        // command it is used with.
        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("-c"));
    }

    @Test
    public void noUpdate() throws Exception {
        safeHgCommandArgListBuilder.noUpdate();

        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("--noupdate"));
    }

    @Test
    public void debug() throws Exception {
        safeHgCommandArgListBuilder.debug();

        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("--debug"));
    }

    @Test
    public void addRevset() throws Exception {
        safeHgCommandArgListBuilder.addRevset("abc", "def");

        // Start and end are joined with a colon into one range token: "abc" and "def" give
        // "abc:def".
        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("-r", "abc:def"));
    }

    @Test
    public void addRevset_NoEnd() throws Exception {
        safeHgCommandArgListBuilder.addRevset("abc", null);

        // A null end is left out, leaving an open range "abc:" after the colon.
        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("-r", "abc:"));
    }

    @Test
    public void addRevset_NoStart() throws Exception {
        safeHgCommandArgListBuilder.addRevset(null, "abc");

        // A null start is left out the same way, giving ":abc".
        Assert.assertThat(safeHgCommandArgListBuilder.getCommandArgs(), Matchers.contains("-r", ":abc"));
    }

   @Test
   public void properlyChecksStartsWith() {
       // The cases show that leading spaces are skipped before the character is compared, while
       // any other leading character such as "/", "a" or "9" makes the result false.
       char start = '-';
       Assert.assertTrue(SafeHgCommandArgListBuilder.roughlyStartsWith("-", start));
       Assert.assertTrue(SafeHgCommandArgListBuilder.roughlyStartsWith("--", start));
       Assert.assertTrue(SafeHgCommandArgListBuilder.roughlyStartsWith(" -", start));
       Assert.assertTrue(SafeHgCommandArgListBuilder.roughlyStartsWith("  -", start));
       Assert.assertFalse(SafeHgCommandArgListBuilder.roughlyStartsWith("/-", start));
       Assert.assertFalse(SafeHgCommandArgListBuilder.roughlyStartsWith("a-", start));
       Assert.assertFalse(SafeHgCommandArgListBuilder.roughlyStartsWith("9-", start));
   }

   @Test
   public void properlyChecksStartsWithOnWindows() {
       // On Windows, single and double quote characters are skipped as well, alone or after
       // spaces, before the dash is found.
       Assume.assumeTrue(SystemUtils.IS_OS_WINDOWS);
       char start = '-';
       Assert.assertTrue(SafeHgCommandArgListBuilder.roughlyStartsWith("\"-", start));
       Assert.assertTrue(SafeHgCommandArgListBuilder.roughlyStartsWith("'-", start));
       Assert.assertTrue(SafeHgCommandArgListBuilder.roughlyStartsWith(" \"-", start));
       Assert.assertTrue(SafeHgCommandArgListBuilder.roughlyStartsWith(" '-", start));
   }
}
