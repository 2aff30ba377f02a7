/*
 * Wraps each network call on a Subversion client so it first passes a Throttle and then runs under
 * a watchdog on one static timer. start applies the throttle, records the calling thread and
 * schedules a task that asks the client to cancel once the timeout expires; from then on the
 * calling thread is interrupted every 60 seconds until finish clears it. Each network method pairs
 * start with finish and turns ClientException into RepositoryClientException. The fields hold one
 * running operation per instance, and cancel lets another thread trigger the same escalation
 * early. Local-only calls skip throttle and watchdog.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.util.Throttle;

import java.io.File;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.tigris.subversion.javahl.BlameCallback;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.DirEntry;
import org.tigris.subversion.javahl.Info;
import org.tigris.subversion.javahl.Info2;
import org.tigris.subversion.javahl.LogMessage;
import org.tigris.subversion.javahl.PropertyData;
import org.tigris.subversion.javahl.Revision;
import org.tigris.subversion.javahl.SVNClientInterface;

/**
 * This wraps the SVNClientInterface calls with calls to the throttle object,
 * so the total number of svn connections on a server
 * is kept down.
 * <p/>
 * You must perform all network calls via this class, and not directly to the
 * svn client interface
 *
 */
public class SvnThrottledClient {
    private Throttle throttle;

    private SVNClientInterface client;
    /**
     * Static, so every instance shares this one timer, and a Timer runs all its tasks on a single
     * thread.
     */
    private static final Timer timeoutTimer = new Timer("SvnTimeout");

    /**
     * Always the most recently scheduled task, the timeout cancel or the latest interrupt, so
     * finish cancels whichever is pending.
     */
    private TimerTask timeoutTask;

    // execute the info operation up to two times.
    private static final int RETRY_LIMIT = 2;
    /**
     * Milliseconds; a zero argument becomes 60 * 60 * 1000 = 3,600,000, one hour.
     */
    private long timeout;
    private String repoDescriptor;
    /**
     * Set by start and cleared by finish; volatile because the timer thread reads it, and null
     * ends the interrupt loop.
     */
    private volatile Thread executingThread;
    private String operation;


    public SvnThrottledClient(String repoDescriptor, Throttle throttle, SVNClientInterface rawClient, long timeout) {
        this.throttle = throttle;
        this.client = rawClient;
        this.repoDescriptor = repoDescriptor; //used in logging timeouts only
        if (timeout == 0) this.timeout = 60 * 60 * 1000;
        else this.timeout = timeout;
    }

    /**
     * The throttle is applied first, so time spent waiting for it does not count toward the
     * timeout, which starts only when the task is scheduled at the end.
     */
    private void start(final String operationDescription) {
        throttle.apply();
        this.executingThread = Thread.currentThread();
        operation = operationDescription;
        Logs.APP_LOG.debug("Executing " + operationDescription);
        timeoutTask = new TimerTask() {
            public void run() {
                try {
                    Logs.APP_LOG.warn("Cancelling SVN Operation (" + operationDescription + ") on repository " + repoDescriptor
                            + " due to timeout");
                    // If cancelOperation throws, the exception is swallowed and no interrupt gets
                    // scheduled.
                    doCancel();
                } catch (ClientException e) {
                    // pass
                }
            }
        };
        timeoutTimer.schedule(timeoutTask, timeout);
    }

    /**
     * Asks the client to stop, then allows 60 seconds before interrupting the thread.
     */
    private void doCancel() throws ClientException {
        synchronized (this) {
            client.cancelOperation();
            scheduleInterrupt();
        }
    }

    private void scheduleInterrupt() {
        synchronized (this) {
            // Replacing timeoutTask under the lock lets finish cancel this new task instead of the
            // one that already ran.
            timeoutTask = new TimerTask() {
                public void run() {
                    doInterrupt();
                }
            };
            timeoutTimer.schedule(timeoutTask, 60000);
        }
    }

    private void doInterrupt() {
        synchronized (this) {
            // Once finish has cleared the thread the loop stops; otherwise the thread is
            // interrupted and another check is scheduled 60 seconds on, repeating until the call
            // returns.
            if (executingThread != null) {
                Logs.APP_LOG.warn("Interrupting SVN operation thread due to non-response: " + executingThread.getName() + ":" + executingThread.getId());
                executingThread.interrupt();
                scheduleInterrupt();
            }
        }
    }

    private void finish() {
        synchronized (this) {
            // purge removes cancelled tasks from the shared timer's queue, which would otherwise
            // hold them until their due time.
            timeoutTask.cancel();
            timeoutTimer.purge();
            executingThread = null;
            operation = null;
        }
    }

    /**
     * Tries the call up to RETRY_LIMIT times, each with a fresh throttle pass and timeout. With
     * the limit of 2: the first failure makes i 1 and loops; the second makes i 2 and throws,
     * wrapping the last ClientException.
     */
    public Info2[] info2(String repoPath, Revision revision, Revision pegRevision, boolean recurse) throws RepositoryClientException {

        int i = 0;
        ClientException ex = null;
        while (true) {

            try {
                start("info -r " + revision + " " + repoPath + "@" + pegRevision);
                // A successful return leaves the loop, and the finally block still runs finish.
                return client.info2(repoPath, revision, pegRevision, recurse);
            } catch (ClientException e) {
                ex = e;
                finish();
            } finally {
                finish();
            }

            i += 1;
            if (i >= RETRY_LIMIT) throw new RepositoryClientException(ex);
        }

    }

    public LogMessage[] logMessages(String path, Revision start, Revision end) throws RepositoryClientException {
        // start sits outside the try, so finish runs only after start has completed and scheduled
        // its task.
        start("log -v -r " + start + ":" + end + " " + path);
        try {
            return client.logMessages(path, start, end);
        } catch (ClientException e) {
            throw new RepositoryClientException(e);
        } finally {
            finish();
        }
    }

    public LogMessage[] logMessages(String path, Revision startRevision, Revision endRevision, boolean stopOnCopy, boolean discoverPaths) throws RepositoryClientException {
        start("log -v -r " + startRevision + ":" + endRevision + " " + path);
        try {
            return client.logMessages(path, startRevision, endRevision, stopOnCopy, discoverPaths);
        } catch (ClientException e) {
            throw new RepositoryClientException(e);
        } finally {
            finish();
        }
    }

    public LogMessage[] logMessages(String path, Revision startRevision, Revision endRevision, boolean stopOnCopy, boolean discoverPath, long limit) throws RepositoryClientException {
        start("log -v -r " + startRevision + ":" + endRevision + " " + path);
        try {
            return client.logMessages(path, startRevision, endRevision, stopOnCopy, discoverPath, limit);
        } catch (ClientException e) {
            throw new RepositoryClientException(e);
        } finally {
            finish();
        }
    }

    public void diff(String target, Revision pegRevision, Revision startRevision, Revision endRevision, String outFileName, boolean recurse, boolean ignoreAncestry, boolean noDiffDeleted, boolean force) throws RepositoryClientException {
        start("diff -r " + startRevision + ":" + endRevision + " " + target + "@" + pegRevision);
        try {
            client.diff(target, pegRevision, startRevision, endRevision, outFileName, recurse, ignoreAncestry, noDiffDeleted, force);
        } catch (ClientException e) {
            throw new RepositoryClientException(e);
        } finally {
            finish();
        }
    }

    public DirEntry[] list(String url, Revision revision, Revision pegRevision, boolean recurse) throws RepositoryClientException {
        start("ls -r " + revision + " " + url + "@" + pegRevision);
        try {
            return client.list(url, revision, pegRevision, recurse);
        } catch (ClientException e) {
            throw new RepositoryClientException(e);
        } finally {
            finish();
        }
    }

    public PropertyData propertyGet(String pathURL, String propertyName, Revision rev, Revision pegRevision) throws RepositoryClientException {
        start("propget " + propertyName + " -r " + rev + " " + pathURL + "@" + pegRevision);
        try {
            return client.propertyGet(pathURL, propertyName, rev, pegRevision);
        } catch (ClientException e) {
            throw new RepositoryClientException(e);
        } finally {
            finish();
        }
    }

    public byte[] fileContent(String pathURL, Revision rev, Revision pegRevision) throws RepositoryClientException {
        start("cat -r " + rev + " " + pathURL + "@" + pegRevision);
        try {
            return client.fileContent(pathURL, rev, pegRevision);
        } catch (ClientException e) {
            throw new RepositoryClientException(e);
        } finally {
            finish();
        }
    }

    public void blame(String pathURL, Revision pegRevision, Revision start, Revision end, BlameCallback callback) throws RepositoryClientException {
        start("blame -r " + start + ":" + end + " " + pathURL + "@" + pegRevision);
        try {
            client.blame(pathURL, pegRevision, start, end, callback);
        } catch (ClientException e) {
            throw new RepositoryClientException(e);
        } finally {
            finish();
        }
    }

    public void doExport(String pathURL, String destPath, Revision rev, Revision pegRevision, boolean force, boolean ignoreExternals, boolean recurse, String nativeEOL) throws RepositoryClientException {
        start("cat -r " + rev + " " + pathURL + "@" + pegRevision);
        try {
            client.doExport(pathURL, destPath, rev, pegRevision, force, ignoreExternals, recurse, nativeEOL);
        } catch (ClientException e) {
            throw new RepositoryClientException(e);
        } finally {
            finish();
        }
    }

    public PropertyData[] properties(String path, Revision revision, Revision pegRevision) throws RepositoryClientException {
        // A path that exists as a local file is read without throttle or timeout; started records
        // whether start ran so finish is called only to match it.
        File file = new File(path); // these properties are usually held locally, so check if it is local
        boolean started = !file.exists();
        if (started) {
            start("proplist -r " + revision + " " + path);
        }
        try {
            return client.properties(path, revision, pegRevision);
        } catch (ClientException e) {
            // Unlike the other calls, this error message names the path and revision.
            throw new RepositoryClientException("Failed to get properties for " + path + ":" + revision, e);
        } finally {
            if (started) {
                finish();
            }
        }
    }

    public void streamFileContent(String pathURL, Revision rev, OutputStream stream) throws RepositoryClientException {
        start("cat -r " + rev + " " + pathURL + "@" + rev);
        try {
            // The same revision serves as both operative and peg revision; 1024 is the buffer size
            // passed to the client.
            client.streamFileContent(pathURL, rev, rev, 1024, stream);
        } catch (ClientException e) {
            throw new RepositoryClientException(e);
        } finally {
            finish();
        }
    }

    public PropertyData[] revProperties(String url, Revision rev) throws RepositoryClientException {
        start("proplist --revprop -r " + rev + " " + url);
        try {
            return client.revProperties(url, rev);
        } catch (ClientException e) {
            throw new RepositoryClientException(e);
        } finally {
            finish();
        }
    }

    public long checkout(String moduleName, String destPath, Revision rev, Revision pegRev, boolean recurse, boolean ignoreExternals) throws RepositoryClientException {
        start("co -r " + rev + " " + moduleName + "@" + pegRev);
        try {
            return client.checkout(moduleName, destPath, rev, pegRev, recurse, ignoreExternals);
        } catch (ClientException e) {
            throw new RepositoryClientException(e);
        } finally {
            finish();
        }
    }

    //////////////////////////////////
    ////// non-network operations
    /////////////////////////////////

    public Info info(String localWorkingPath) throws RepositoryClientException {
        // Reads a local working copy, so neither throttle nor timeout applies.
        try {
            return client.info(localWorkingPath);
        } catch (ClientException e) {
            throw new RepositoryClientException(e);
        }
    }

    /**
     * Local only, so no throttle or timeout, like info.
     */
    public PropertyData[] properties(String path) throws RepositoryClientException {
        try {
            return client.properties(path);
        } catch (ClientException e) {
            throw new RepositoryClientException(e);
        }
    }

    /**
     * Cancel any scheduled or current operations
     */
    public void cancel() {
        try {
            synchronized (this) {
                // Acts only while an operation is running, and then uses the same
                // cancel-then-interrupt escalation as a timeout.
                if (timeoutTask != null && executingThread != null) {
                    Logs.APP_LOG.warn("Cancelling SVN Operation (" + operation + ") on repository " + repoDescriptor
                            + " due to stop");
                    // doCancel and scheduleInterrupt take the same monitor again, which Java
                    // allows for the thread already holding it.
                    doCancel();
                }
            }
        } catch (ClientException e) {
            // A failed cancel is only logged: the caller gets no error, and no interrupt is
            // scheduled.
            Logs.APP_LOG.warn("Error cancelling svn operation");
        }
    }

}
