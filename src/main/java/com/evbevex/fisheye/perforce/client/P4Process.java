/*
 * Runs a p4 command as an OS process and services its streams on pooled threads: stdout goes to
 * the subclass's processOutput, stderr is pumped with errorString, and optional input text is
 * written to stdin. start must run before finish, which waits for the pumps under an idle deadline
 * that resetWatchdog keeps pushing forward, then reads the exit code and builds an error text or
 * null. lastOutputTime is written from pump threads and read by the caller's thread.
 */
package com.evbevex.fisheye.perforce.client;

import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.perforce.P4InputPump;
import com.evbevex.fisheye.util.LatchedRunnable;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class P4Process {
    private Process p4Process;
    private StringBuilder errorString = new StringBuilder();
    private LatchedRunnable outputPump;
    private LatchedRunnable errorPump;
    private LatchedRunnable inputPump;
    private Throwable processException;
    private long lastOutputTime;
    private long timeout;
    private String cmdArray[];
    private String input;
    private String encoding;

    /**
     * @param timeout - the idle timeout in milliseconds
     */
    public P4Process(String cmdArray[], String input, long timeout, String encoding) {
        this.cmdArray = cmdArray;
        this.timeout = timeout;
        this.input = input;
        this.encoding = encoding;
    }

    protected abstract void processOutput(InputStream is) throws IOException, P4ClientException;

    /**
     * Output handlers call this as data arrives, so a command times out only after timeout ms
     * without activity, not after a fixed total time.
     */
    protected void resetWatchdog() {
        lastOutputTime = System.currentTimeMillis();
    }

    private long getTimeoutTime() {
        return lastOutputTime + timeout;
    }

    private boolean isTimedOut() {
        long now = System.currentTimeMillis();
        long timeoutTime = getTimeoutTime();
        // Strictly past the deadline: with lastOutputTime 1000 and timeout 500, this is true only
        // once now reaches 1501.
        return timeoutTime < now;
    }

    private boolean pumpsRunning() {
        return outputPump.isRunning()
            || errorPump.isRunning()
            || (inputPump != null && inputPump.isRunning());
    }

    public void start() throws P4ClientException {
        try {
            p4Process = Runtime.getRuntime().exec(cmdArray);
        } catch (IOException e) {
            throw new P4ClientException(e);
        }
        setupIOPumps();
    }

    /**
     * @return - error text or null
     */
    public String finish() throws P4ClientException {
        String exitStatus = null;
        try {
            // A non-zero exit code gives a message, and stderr text is appended only then; with
            // exit code 0, stderr is just logged.
            int exitCode = finishProcess();
            // An exception caught on the output pump thread is rethrown here, so a
            // P4ClientException reaches the caller and anything else becomes "ClassName:message"
            // as the status.
            if (processException != null) throw processException;
            if (exitCode != 0) {
                exitStatus = "Command failed to execute - non-zero exit code: " + exitCode;
            }
            if (errorString.length() != 0) {
                if (exitStatus != null) {
                    exitStatus += " - " + errorString.toString();
                } else {
                    Logs.APP_LOG.debug("Error output :" + errorString);
                }

            }
        } catch (P4ClientException e) {
            // rethrow P4 exceptions to caller
            throw e;
        } catch (Throwable e) {
            // other exceptions are not thrown to the caller, who just wants an exit status

            Logs.APP_LOG.debug("Exception processing command " + P4CliUtils.getCommandLine(cmdArray), e);

            // pass up the error from the exception
            exitStatus = e.getClass().getName() + ':' + e.getMessage();

        } finally {
            IOHelper.close(p4Process.getInputStream());
            // complete runs on every path, including when a P4ClientException escapes, so
            // subclasses always see the final status.
            exitStatus = complete(exitStatus);

            if (p4Process != null) {
                p4Process.destroy();
            }
        }

        return exitStatus;
    }

    /**
     * @return - error text or null
     */
    protected String complete(String exitStatus) throws P4ClientException {
        return exitStatus;
    }

    private void setupIOPumps() {
        if (input != null) {
            inputPump = new P4InputPump(p4Process.getOutputStream(), input, this.encoding);
        }

        errorPump = new P4OutputPump(p4Process.getErrorStream(), errorString, this.encoding);

        outputPump = new LatchedRunnable() {
            protected void doTask() {
                try {
                    P4Process.this.processOutput(p4Process.getInputStream());
                } catch (Throwable e) {
                    P4Process.this.processException = e;
                }
            }
        };

        resetWatchdog();
        pumpThreadPool.execute(errorPump);
        pumpThreadPool.execute(outputPump);
        if (inputPump != null) {
            pumpThreadPool.execute(inputPump);
        }
    }

    private int finishProcess() throws P4ClientException {
        long checkTime;

        // The deadline moves while output arrives, so this repeats until a full pass ends past the
        // deadline or no pump is running.
        do {
            checkTime = getTimeoutTime();
            awaitPump(outputPump, checkTime);
            awaitPump(inputPump, checkTime);
            awaitPump(errorPump, checkTime);
        } while (!isTimedOut() && pumpsRunning());

        int exitCode = -1;
        boolean destroyProcess = true;

        try {
            // exitValue throws IllegalThreadStateException while the process is still running;
            // that case is polled below.
            exitCode = p4Process.exitValue();
            destroyProcess = false;
        } catch (IllegalThreadStateException e) {
            // this can arise if the process has not completed but the last line(s) have been read.  Must wait for process to exit.
            while (destroyProcess && System.currentTimeMillis() - getTimeoutTime() < 10) {
                try {
                    Thread.sleep(100);
                    // Polls every 100 ms until an exit code is read or the clock is 10 ms past the
                    // idle deadline; otherwise the finally block destroys the process.
                    exitCode = p4Process.exitValue();
                    destroyProcess = false;
                } catch (InterruptedException ie) {
                    // nop
                } catch (IllegalThreadStateException e2) {
                    // nop 
                }
            }
        } finally {
            if (destroyProcess) {
                p4Process.destroy();
            }
        }

        // A fixed 10 second window for the pumps to drain after exit or destroy, independent of
        // the idle timeout.
        checkTime = System.currentTimeMillis() + 10000; // 10 seconds

        awaitPump(outputPump, checkTime);
        awaitPump(inputPump, checkTime);
        awaitPump(errorPump, checkTime);

        if (destroyProcess) {
            throw new P4ClientException("P4 command failed to complete");
        }

        return exitCode;
    }

    private void awaitPump(LatchedRunnable runnable, long latestTime) {
        if (runnable != null) {
            // Turns the absolute deadline into a relative wait of at least 1 ms.
            long timeout = latestTime - System.currentTimeMillis();
            if (timeout < 1) {
                // be warned
                timeout = 1;
            }
            runnable.await(timeout);
        }
    }

    public void cancel() {
        if (outputPump != null) {
            outputPump.interrupt();
        }
        if (inputPump != null) {
            inputPump.interrupt();
        }
        if (errorPump != null) {
            errorPump.interrupt();
        }
    }

    private final static ExecutorService pumpThreadPool;

    static {
        ThreadFactory threadFactory = new ThreadFactory() {
            public Thread newThread(Runnable r) {
                return new Thread(r, "P4 IO Pump");
            }
        };
        // The SynchronousQueue holds no tasks, so each submit uses an idle thread or creates one;
        // three threads stay alive and extra idle ones end after 60 seconds.
        pumpThreadPool = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), threadFactory);
    }
}
