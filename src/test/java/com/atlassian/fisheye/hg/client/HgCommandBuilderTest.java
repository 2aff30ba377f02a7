/*
 * Tests the argument lists that HgCommandBuilder builds for hg log, cat, annotate, pull and tags,
 * and for the felog extension commands. Each test passes the built list to checkForCommand. That
 * helper checks that the command name and the verbosity option are present, and that every
 * argument before the command name is a known hg global option. The test then chains its own
 * checks on the returned ListAssert.
 */
package com.atlassian.fisheye.hg.client;

import com.atlassian.fisheye.util.ListAssert;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class HgCommandBuilderTest extends TestCase
{
    private static final String REV_0 = "6befb7b0fa11";

    public void testCreateListFileRevsCommand()
    {
        // This is the only test built with verbose true, so feparents must carry -v instead of
        // --config ui.verbose=false.
        checkForCommand("feparents", HgCommandBuilder.createListFileRevsCommand(REV_0).createCommand(), true)
                .contains("--config", "extensions.felog=" + HgCommandBuilder.getFeLogScriptPath())
                .endsWith(REV_0)
                .andNothingElse();
    }

    public void testCreateListCommitsCommandNull()
    {
        // With a null start the revision range is 0:, so listing begins at the first revision;
        // with a name, as in the next test, the range begins at that name.
        checkForCommand("log", HgCommandBuilder.createListCommitsCommand(null).createCommand())
                .contains("-r", "0:")
                .contains("--template", "{rev}\\t{node}\\t{parents}\\n")
                .andNothingElse();
    }

    public void testCreateListCommitsCommand()
    {
        checkForCommand("log", HgCommandBuilder.createListCommitsCommand("tagv1.0").createCommand())
                .contains("-r", "tagv1.0:")
                .contains("--template", "{rev}\\t{node}\\t{parents}\\n")
                .andNothingElse();
    }

    public void testCreateContentCommand()
    {
        // The file argument gets the path: prefix so hg reads it as a literal path rather than as
        // a pattern.
        checkForCommand("cat", HgCommandBuilder.createContentCommand("path/to/file", "changeset").createCommand())
                .contains("-r", "changeset")
                .endsWith("path:path/to/file")
                .andNothingElse();
    }

    public void testCreateBlameCommand()
    {
        RevInfoKey key = new RevInfoKey(new Path("somefile.txt"), REV_0);
        checkForCommand("annotate", HgCommandBuilder.createBlameCommand(key).createCommand())
                .contains("-r", REV_0)
                .contains("-c")
                .contains("-f")
                .contains("-l")
                .endsWith("path:somefile.txt")
                .andNothingElse();
    }

    public void testCreateLogTipCommand()
    {
        checkForCommand("log", HgCommandBuilder.createLogTipCommand().createCommand())
                .contains("-r", "tip")
                .contains("--template", "{node}\\n")
                .andNothingElse();
    }

    public void testCreateFeLogCommand()
    {
        checkForCommand("felog", HgCommandBuilder.createFeLogCommand(REV_0).createCommand())
                .contains("-p")
                .contains(REV_0)
                .contains("--config", "extensions.felog=" + HgCommandBuilder.getFeLogScriptPath())
                .contains("-m")
                .andNothingElse();
    }

    public void testCreatePullCommand()
    {
        final String remoteLocation = "http://remote.org/repo";
        checkForCommand("pull", HgCommandBuilder.createPullCommand(remoteLocation).createCommand())
                .endsWith(remoteLocation)
                .andNothingElse();
    }

    public void testCreatePullCommandWithSshLocation()
    {
        final String remoteLocation = "http://remote.org/repo";
        final String spaceEscapedSshPath = "\"/usr/bin/ssh\"";
        // The quoted ssh path is expected after -e exactly as given, with its quotes kept.
        checkForCommand("pull", HgCommandBuilder.createPullCommand(remoteLocation).setSshCommand(spaceEscapedSshPath).createCommand())
                .contains("-e", spaceEscapedSshPath)
                .endsWith(remoteLocation)
                .andNothingElse();
    }

    public void testCreateListTagsCommand()
    {
        checkForCommand("tags", HgCommandBuilder.createListTagsCommand().createCommand())
                .contains("--debug")
                .andNothingElse();
    }

    public void testL() throws Exception
    {
        // The single quote in the file name is escaped with a backslash inside the revset. The
        // expression picks the last ancestor of either parent of a123404 that touched the file.
        checkForCommand("log", HgCommandBuilder.createFilePredecessorsCommand("a123404",
                "pare'nt.txt").createCommand())
                .contains("-r", "last(::p1(a123404) and file('pare\\'nt.txt')) or last(::p2(a123404) and file('pare\\'nt.txt'))")
                .contains("--template", "{node}\\n")
                .andNothingElse();

    }

    /*- All the global hg options that could appear before hg command */
    private static final Map<String, Boolean> GLOBAL_ARGS = new HashMap<String, Boolean>()
    {{
            // The Boolean says whether the option takes the next argument as its value; for
            // example, -R is followed by a path, while -q stands alone.
            put("-R", true);
            put("--repository", true);
            put("--cwd", true);
            put("-y", false);
            put("--noninteractive", false);
            put("-q", false);
            put("--quiet", false);
            put("-v", false);
            put("--verbose", false);
            put("--config", true);
            put("--debug", false);
            put("--debugger", false);
            put("--encoding", true);
            put("--encodingmode", true);
            put("--traceback", false);
            put("--time", false);
            put("--profile", false);
            put("--version", false);
            put("-h", false);
            put("--help", false);
    }};

    private ListAssert<String> checkForCommand(String command, List<String> commandArgs)
    {
        return checkForCommand(command, commandArgs, false);
    }

    private ListAssert<String> checkForCommand(String command, List<String> commandArgs, boolean verbose)
    {
        ListAssert<String> listAssert = new ListAssert<String>(commandArgs);
        listAssert.contains(command);

        if (verbose)
        {
            listAssert.contains("-v");
        }
        else
        {
            listAssert.contains("--config", "ui.verbose=false");
        }

        // When a value-taking option such as --config is found, i is bumped so that its value, for
        // example ui.verbose=false, is skipped and is not rejected as an unknown option.
        for (int i = 0; i < commandArgs.size(); i++)
        {
            String arg = commandArgs.get(i);
            // Returns at the first exact match of the command name, so arguments after it are left
            // to the caller's checks.
            if (arg.equals(command))
            {
                return listAssert;
            }
            if (!GLOBAL_ARGS.containsKey(arg))
            {
                fail("Found non-global arg before command(\"" + command + "\"): \"" + arg + "\"");
            }
            if (GLOBAL_ARGS.get(arg))
            {
                i++;
            }
        }
        // Reached only if every argument was an option or an option value. The return after it
        // only satisfies the compiler, since fail throws.
        fail("wtf");
        return listAssert;
    }

}
