/*
 * Runs a local p4d server as a child process and sends it commands from the command line. The root
 * directory, port and case-sensitivity setters must be called before start or loadCheckpoint,
 * because both build their command lines from those fields. executeCommand runs one short command
 * to completion and collects its stdout and stderr on separate reader threads. start instead
 * launches a long-lived server whose output keeps flowing into the shared serverOutput and
 * serverError buffers, which getOutput and getError read. stop asks the server to shut down
 * through the p4 client and then destroys and forgets the tracked process, so start can be called
 * again.
 */
package com.evbevex.fisheye.perforce.client;

import com.evbevex.fisheye.logging.Logs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Manages running a p4d server locally.
 */
@SuppressWarnings({"PMD.AvoidCatchingGenericException", "PMD.SignatureDeclareThrowsException"})
public class P4Server {
    // Static, so one executable path is shared by every instance; a bare name such as the default
    // is looked up on the PATH by ProcessBuilder.
    static String p4dExecutable = "p4d";

    public static void setP4dExecutable(String p4dExecutable) {
        P4Server.p4dExecutable = p4dExecutable;
    }

    private File serverRoot;
    private long serverPort;
    private boolean caseSensitive;

    // Non-null from a successful launch in start until stop clears it; start throws while it is
    // set, so only one server is tracked per instance.
    private volatile Process serverProcess;
    // StringBuffer because a reader thread appends to it while getOutput may read it from another
    // thread; start empties it on each launch.
    private final StringBuffer serverOutput = new StringBuffer();
    private final StringBuffer serverError = new StringBuffer();

    // Replays the named checkpoint into the server root with -jr; caseSensitive true passes -C0,
    // false passes -C1. Returns the command's stdout and throws P4ClientException on a non-zero
    // exit.
    public String loadCheckpoint(String checkPointName) throws P4ClientException {
        return executeCommand(p4dExecutable,
                caseSensitive ? "-C0" : "-C1",
                "-r", serverRoot.getAbsolutePath(),
                "-p", Long.toString(serverPort),
                "-jr", checkPointName);
    }

    // Both pipes are drained at the same time on their own threads, so the child cannot stall on a
    // full pipe while this thread waits for it to exit. Example: an exit value of 1 produces an
    // exception whose message carries the full captured stdout and stderr.
    private String executeCommand(String... command) throws P4ClientException {
        try {
            Logs.APP_LOG.info("Executing " + Arrays.asList(command));
            ProcessBuilder builder = new ProcessBuilder(command);
            Process process = builder.start();
            StringBuffer output = new StringBuffer();
            StringBuffer error = new StringBuffer();
            Thread outputThread = processOutput("P4Server Output", process.getInputStream(), output);
            Thread errorThread = processOutput("P4Server Error", process.getErrorStream(), error);
            int exitValue = process.waitFor();
            // Joining after waitFor ensures the reader threads have appended everything before the
            // buffers are read or put into the exception.
            outputThread.join();
            errorThread.join();
            if (exitValue != 0) {
                throw new P4ClientException("Non zero exit value: "
                    + exitValue + ", output = "
                    + output + ", error = " + error);
            }
            outputThread.join();
            errorThread.join();
            return output.toString();
        } catch (IOException | InterruptedException e) {
            throw new P4ClientException(e);
        }
    }

    // Starts a named thread that reads the stream line by line with the platform default charset
    // until end of stream, appending each line plus '\n'. As a result "a\r\nb" becomes "a\nb\n".
    // An IOException ends only that thread, as a RuntimeException. The thread is returned so
    // callers can join it.
    private Thread processOutput(final String name, final InputStream ioStream, final StringBuffer output) {
        Runnable outputReaderRunnable = () -> {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ioStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        };
        Thread outputThread = new Thread(outputReaderRunnable, name);
        outputThread.start();
        return outputThread;
    }

    // The order is: refuse if a server is tracked, send a stop to clear any server left on the
    // port, run p4d -xi on the root when unicode is true, then launch the server.
    public synchronized void start(boolean unicode) throws P4ClientException {
        if (serverProcess != null) {
            throw new P4ClientException("Server is already running");
        }
        // ensure there is no old, accidentally running server
        stop(unicode);

        try {
            if (unicode) {
                executeCommand(p4dExecutable, "-r", serverRoot.getAbsolutePath(),  "-xi");
            }
            String[] command = {
                    p4dExecutable,
                    "-r", serverRoot.getAbsolutePath(),
                    "-p", Long.toString(serverPort)
            };
            ProcessBuilder builder = new ProcessBuilder(command);
            // Changes only the child's environment; the parent process environment is untouched.
            builder.environment().put("P4JOURNAL", "off");
            serverProcess = builder.start();
            // Cleared after the launch, so the buffers hold only this run's output.
            serverOutput.setLength(0);
            serverError.setLength(0);
            // These reader threads are not joined; they run until the server closes its streams.
            processOutput("P4Server Output", serverProcess.getInputStream(), serverOutput);
            processOutput("P4Server Error", serverProcess.getErrorStream(), serverError);
            try {
                // exitValue throws IllegalThreadStateException while the process is alive, so
                // reaching the throw means the server had already exited; the error text is only
                // whatever was read by then.
                int exitValue = serverProcess.exitValue();
                throw new P4ClientException("Server failed to start: "
                        + serverError + " : " + exitValue);
            } catch (IllegalThreadStateException e) {
                // this is expected, as the process is running
            }
        } catch (IOException e) {
            throw new P4ClientException(e);
        }
    }

    // Sends admin stop to localhost:serverPort through the client executable from P4Exec, adding
    // -C utf8 when unicode is true. If a server is tracked, it waits one second and then for its
    // exit, logging a non-zero value. Any Throwable is swallowed, and the finally block always
    // destroys and clears the handle.
    public synchronized void stop(boolean unicode) {
        try {
            List<String> command = new ArrayList<>();
            command.addAll(Arrays.asList(P4Exec.getP4Executable(),
                    "-p", "localhost:" + serverPort));
            if (unicode) {
                command.addAll(Arrays.asList(
                        "-C", "utf8"
                ));
            }
            command.addAll(Arrays.asList(
                    "admin", "stop"
            ));
            executeCommand(command.toArray(new String[0]));
            if (serverProcess != null) {
                // the server process should be stopping now
                Thread.sleep(1000);
                // Blocks until the tracked p4d exits; the Throwable catch below does not cover an
                // endless wait.
                int exitValue = serverProcess.waitFor();
                if (exitValue != 0) {
                    Logs.APP_LOG.error("Server failed: " + exitValue);
                }
            }
        } catch (Throwable e) {
            // Ignore this error, it is likely that the server was not started.
        } finally {
            if (serverProcess != null) {
                serverProcess.destroy();
                serverProcess = null;
            }
        }
    }

    public void setServerRoot(File serverRoot) {
        this.serverRoot = serverRoot;
    }

    public void setServerPort(long serverPort) {
        this.serverPort = serverPort;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    // Returns what has been captured so far; while the server runs this may still grow.
    public String getOutput() {
        return serverOutput.toString();
    }

    public String getError() {
        return serverError.toString();
    }
}
