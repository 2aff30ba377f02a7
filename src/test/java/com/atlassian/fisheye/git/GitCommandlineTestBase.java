/*
 * Builds a test repository by running a fixed list of git commands in a temporary folder, then
 * loads that folder into the cache through slurpRemote. Subclasses pass the commands to the
 * constructor. slurpRepo runs before each test and executes the commands in order through
 * runCommand. runCommand builds each process from a mocked configuration and fails the test on a
 * non-zero exit code.
 */
package com.atlassian.fisheye.git;

import com.atlassian.fisheye.git.client.GitCommandBuilder;
import com.atlassian.fisheye.git.client.GitProcessFactory;
import com.atlassian.utils.process.ExternalProcess;
import com.atlassian.utils.process.LoggingProcessMonitor;
import com.atlassian.utils.process.ProcessMonitor;
import com.atlassian.utils.process.StringProcessHandler;
import com.evbevex.fisheye.ScmType;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.util.Interval;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.mockito.Mockito;

/**
 * Base class for tests that build their repository using command-line git.
 */
public abstract class GitCommandlineTestBase extends GitTestBase {

    private static final Logger log = Logger.getLogger("git");

    private final Iterable<GitCommandBuilder> gitCommands;
    /**
     * A fixed author and committer identity lets the commands make commits without any user git
     * configuration. The name is the simple name of the concrete test class.
     */
    private final ImmutableMap<String, String> gitEnvironment = ImmutableMap.<String, String>builder()
            .put("GIT_AUTHOR_NAME", getClass().getSimpleName())
            .put("GIT_AUTHOR_EMAIL", "test@test")
            .put("GIT_COMMITTER_NAME", getClass().getSimpleName())
            .put("GIT_COMMITTER_EMAIL", "test@test")
            .build();

    /**
     * The rule gives each test a new empty folder, so the commands always start from an empty
     * working directory.
     */
    @Rule
    public TemporaryFolder tempDir = new TemporaryFolder();

    /**
     * Constructor for subclasses.
     *
     * @param gitCommands commands that will run before the repo is added to the database
     */
    protected GitCommandlineTestBase(GitCommandBuilder... gitCommands) {
        // ImmutableList.copyOf copies the array, so later changes to the caller's array do not
        // alter the commands.
        this.gitCommands = ImmutableList.copyOf(gitCommands);
    }

    /**
     * Runs {@code gitCommands} before adding this repo to the database.
     *
     * @throws Exception if anything goes wrong.
     */
    @Before
    @Override
    public void slurpRepo() throws Exception {
        // When isTestEnabled is false, nothing is run or loaded, and only a log line records the
        // skip.
        if (isTestEnabled()) {
            for (GitCommandBuilder gitCommand : gitCommands) {
                runCommand(gitCommand);
            }
            // This runs only after all commands finish, so the cache sees the final repository
            // state.
            slurpRemote(tempDir.getRoot().getAbsolutePath());
        } else {
            log.info("Skipping tests in test class " + getClass().getName());
        }
    }

    protected void runCommand(GitCommandBuilder gitCommand) throws IOException {
        final StringProcessHandler handler = new StringProcessHandler();
        // The mocked config supplies only the repository type, the executable and a 30 second
        // command timeout.
        final GitScmConfig config = Mockito.mock(GitScmConfig.class);
        Mockito.when(config.getRepositoryType()).thenReturn(ScmType.GIT);
        Mockito.when(config.getExecutable()).thenReturn(getExecutable());
        Mockito.when(config.getCommandTimeout()).thenReturn(new Interval("30 seconds"));

        // The process runs inside the temporary folder, with the fixed identity environment, and
        // logs its progress at INFO.
        final ExternalProcess process = SpringContext.getComponentByClass(GitProcessFactory.class)
                .builder(config, gitCommand, handler, tempDir.getRoot())
                .monitor(new ProcessMonitor[]{new LoggingProcessMonitor(log, Priority.INFO, null)})
                .env(gitEnvironment)
                .build();

        process.execute();

        // Output and error text are logged before the exit code is checked, so a failing setup
        // command still leaves its messages in the log.
        if (!Strings.isNullOrEmpty(handler.getOutput())) {
            log.info(handler.getOutput().trim());
        }

        if (!Strings.isNullOrEmpty(handler.getError())) {
            log.error(handler.getError().trim());
        }

        // Any non-zero exit status stops setup with this message.
        Assert.assertThat("Got errors setting up repository", handler.getExitCode(), Matchers.equalTo(0));
    }
}
