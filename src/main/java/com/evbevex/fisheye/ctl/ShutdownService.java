/*
 * Runs a line-based TCP control listener inside the server process: start opens the server socket,
 * and a daemon thread accepts each connection and hands it to a new thread. handleClient checks
 * the first line against the control key, reads a command word and dispatches to a handler. Each
 * handler reads its own argument lines and writes reply lines back. Failure is signalled by the
 * key line followed by a status number, which the client uses as its exit code; a reply without
 * that pair counts as success. The stop command or stop() sets mStopping, stops the web server if
 * one was set, shuts down the configuration, releases the instance lock and exits the JVM.
 */
package com.evbevex.fisheye.ctl;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.svn.SvnRepositoryEngine;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.util.FishEyeBackup;
import com.evbevex.fisheye.util.StringUtil;
import com.evbevex.fisheye.web.WebServer;
import com.evbevex.fisheye.web.util.InetAddrPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ShutdownService {
    private final InetAddrPort mBind;
    private final InstanceLock mLock;
    /**
     * Set before the sockets are closed, so the accept loop stops and its IOException is not
     * logged as a warning.
     */
    private boolean mStopping = false;
    /**
     * Read once when the object is built; later changes to the system property are not seen.
     */
    private String mControlKey = controlKey();

    private static final int FAILURE_CODE = 1;
    /**
     * Opened by start; the stop command closes it, which ends the blocked accept.
     */
    private ServerSocket mSvr;
    /**
     * Optional; stopImpl stops it only if setWebServer was called first.
     */
    private WebServer mWS;


    /**
     * Constructor.
     *
     * @param inetAddrPort port to listen on
     * @param lock         instance lock, released on shutdown.
     */
    public ShutdownService(InetAddrPort inetAddrPort, InstanceLock lock) {
        mBind = inetAddrPort;
        mLock = lock;
    }

    /**
     * Start the shutdown listener.
     *
     * @throws java.io.IOException if the server socket cannot be opened.
     */
    public void start() throws IOException {
        // Backlog 0 means the platform's default queue length; a null address from mBind makes the
        // socket listen on all local addresses.
        mSvr = new ServerSocket(mBind.getPort(), 0, mBind.getInetAddress());
        Runnable srvRunner = new Runnable() {
            public void run() {
                runServer();
            }
        };
        Thread srvThread = new Thread(srvRunner, "FishEye Shutdown Service");
        // Daemon, so the listener alone does not keep the JVM running.
        srvThread.setDaemon(true);
        srvThread.start();
    }

    private void runServer() {
        Logs.APP_LOG.info("listening on " + mBind);
        try {
            // mStopping is checked only between connections; a blocked accept ends through the
            // IOException caught below.
            while (!mStopping) {
                final Socket socket = mSvr.accept();
                Logs.APP_LOG.debug("Socket timeout is " + socket.getSoTimeout());
                try {
                    Thread commandThread = new Thread(new Runnable() {
                        public void run() {
                            handleClient(socket);
                        }
                    });
                    // not a daemon like this accept thread: the JVM must not end while a command,
                    // stop included, is still being carried out and answered
                    commandThread.setDaemon(false);
                    commandThread.start();
                } catch (RuntimeException e) {
                    Logs.APP_LOG.error("unexpected exception", e);
                } catch (Error e) {
                    Logs.APP_LOG.error("unexpected error", e);
                }
            }
        } catch (IOException e) {
            if (!mStopping) {
                Logs.APP_LOG.warn("shutdown socket disabled", e);
            }
        }
    }

    private void handleClient(Socket socket) {
        try {
            socket.setTcpNoDelay(true);
            LineNumberReader lin = new LineNumberReader(new InputStreamReader(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            String key = lin.readLine();
            // A wrong key, or no line at all (null), closes the connection without writing any
            // reply line.
            if (!mControlKey.equals(key)) {
                Logs.APP_LOG.warn("invalid control key from " + socket.getInetAddress());
                return;
            }
            String cmd = lin.readLine();
            try {
                if ("stop".equals(cmd)) {
                    try {
                        // the client's closing empty line: left unread, closing the socket resets
                        // the connection before the client has read the reply
                        lin.readLine();
                        handleStop(out);
                        close(socket);
                        close(mSvr);
                    } finally {
                        // Exit is in finally, so the process ends even if the shutdown or the
                        // reply fails.
                        System.exit(0);
                    }
                } else if ("fullscan".equals(cmd)) {
                    fullscan(lin, out);
                } else if ("reindex".equals(cmd)) {
                    reindex(lin, out);
                } else if ("loadsvndump".equals(cmd)) {
                    loadSvnDump(lin, out);
                } else if ("backup".equals(cmd)) {
                    backup(lin, out);
                } else if ("rescan".equals(cmd)) {
                    rescan(lin, out);
                } else if ("scannow".equals(cmd)) {
                    scannow(lin, out, false);
                } else if ("scansync".equals(cmd)) {
                    scannow(lin, out, true);
                } else {
                    Logs.APP_LOG.warn("unknown command " + cmd + " from " + socket.getInetAddress());
                    sendStatus(out, FAILURE_CODE);
                }
            } catch (IOException e) {
                Logs.APP_LOG.warn("Problem with command: " + cmd + ".", e);
                sendOutput(out, e.getMessage());
                sendStatus(out, FAILURE_CODE);
            }
        } catch (IOException e) {
            Logs.APP_LOG.warn("problem on control socket from " + socket.getInetAddress(), e);
        } finally {
            // Closing in every path ends the client's read loop.
            try {
                socket.close();
            } catch (IOException e) {
                Logs.APP_LOG.error("Unable to close socket");
            }
        }
    }

    /**
     * Reads three lines: repository name, start and end, passed to rescan as given. Success writes
     * only a message, so the client exits 0.
     */
    private void rescan(LineNumberReader lin, OutputStream out) throws IOException {
        RepositoryManager rm = AppConfig.getsConfig().getRepositoryManager();
        String repname = lin.readLine();
        String start = lin.readLine();
        String end = lin.readLine();
        RepositoryHandle h = rm.getRepository(repname);
        // Each handler that pushes a Disposer thread instance pops it in a finally block, so the
        // push and pop stay paired on this thread even when the work fails.
        Disposer.pushThreadInstance();

        try {
            h.rescan(start, end);
            sendOutput(out, "Rescan requested");
        } catch(Exception e) {
            Logs.APP_LOG.warn("Problem requesting rescan: " + e.getMessage(), e);
            sendOutput(out, e.getMessage());
            sendStatus(out, FAILURE_CODE);
            return;
        } finally {
            Disposer.popThreadInstance();
        }

    }

    /**
     * Scans only running repositories; a stopped one gets a message but no failure status. With
     * scansync, oneOffScan gets true and "Done" is written after the last repository.
     */
    private void scannow(LineNumberReader lin, OutputStream out, boolean synchronous) throws IOException {
        List<RepositoryHandle> reps = parseRepositoriesFromArgs(lin, out);
        for (RepositoryHandle h : reps) {
            if (h.isRunning())
            {
                if (synchronous)
                    sendOutput(out, "Scan started: " + h.getName());
                else
                    sendOutput(out, "Scan requested: " + h.getName());
                try {
                    h.oneOffScan(synchronous);
                } catch (RepositoryHandle.StateException e) {
                    sendOutput(out, "Repository " + h.getName() + " is not running");
                    Logs.APP_LOG.warn("cannot scan stopped repository " + h.getName(), e);
                }
            } else {
                sendOutput(out, "Repository " + h.getName() + " is not running");
                Logs.APP_LOG.warn("cannot scan stopped repository " + h.getName());
            }
        }
        if (synchronous)
            sendOutput(out, "Done");
    }

    /**
     * A blank or missing first line lets febu.backup() pick the destination and return it;
     * otherwise the backup goes to the named directory.
     */
    private void backup(LineNumberReader lin, OutputStream out) throws IOException {
        String backupDir = lin.readLine();

        FishEyeBackup febu = new FishEyeBackup(null);

        try {
            File file;
            if (!StringUtil.nullOrEmpty(backupDir)) {
                file = new File(backupDir);
                febu.backup(file);
            } else {
                file = febu.backup();
            }
            String msg = "Backed up to: " + file.getAbsolutePath();
            sendOutput(out, msg);
        } catch (IOException e) {
            Logs.APP_LOG.warn("Problem performing backup: " + e.getMessage(), e);
            sendOutput(out, e.getMessage());
            sendStatus(out, FAILURE_CODE);
        } catch (DbException e) {
            Logs.APP_LOG.error("Problem re-opening db after backup: " + e.getMessage(), e);
            sendOutput(out, "An internal problem occurred after backup, you may want to re-start FishEye." + e.getMessage());
            sendStatus(out, FAILURE_CODE);
        } catch (ConfigException e) {
            Logs.APP_LOG.error("Problem re-opening db after backup: " + e.getMessage(), e);
            sendOutput(out, "An internal problem occurred after backup, you may want to re-start FishEye." + e.getMessage());
            sendStatus(out, FAILURE_CODE);
        }
    }

    /**
     * Failure is written as two lines, the key and then the number, for example the key and then
     * "1". The client matches the key prefix and parses the line after it.
     */
    private void sendStatus(OutputStream out, int status) throws IOException {
        sendOutput(out, mControlKey);
        sendOutput(out, status + "");
    }

    /**
     * Each message is one CRLF-terminated line, flushed at once so the client prints progress
     * during long commands.
     */
    private void sendOutput(OutputStream out, String message) throws IOException {
        out.write((message + "\r\n").getBytes());
        out.flush();
    }

    /**
     * The reply is written only after stopImpl returns, so the success line follows the full
     * shutdown.
     */
    private void handleStop(OutputStream out) throws IOException {
        stopImpl();
        sendOutput(out, "FishEye Shutdown successfully");
    }

    /**
     * The flag is set first, then the web server and the configuration are shut down; the instance
     * lock is released last.
     */
    private void stopImpl() {
        mStopping = true;

        Logs.APP_LOG.info("shutdown full shutdown");
        if (mWS != null)
            mWS.stop();
        RootConfig root = AppConfig.getsConfig();
        root.fullShutdown();

        mLock.release();
    }

    /**
     * In-process shutdown with no client to answer; ends the JVM like the stop command.
     */
    public void stop() {
        stopImpl();
        System.exit(0);
    }

    /**
     * @return the key a control client sends first: the system property fisheye.control.key,
     *         "evbevex" when it is not set. Server and clients must be given the same.
     */
    static String controlKey() {
        return System.getProperty("fisheye.control.key", "evbevex");
    }

    /**
     * Requests a full scan on the engine of each running repository; stopped ones are only logged.
     * Each StateException adds one failure pair to the reply.
     */
    private void fullscan(LineNumberReader lin, OutputStream out) throws IOException {
        List<RepositoryHandle> reps = parseRepositoriesFromArgs(lin, out);

        Disposer.pushThreadInstance();
        try {
            for (RepositoryHandle h : reps) {
                if (h.isRunning())
                    try {
                        h.acquireEngine().requestFullscan();
                    } catch (RepositoryHandle.StateException e) {
                        Logs.APP_LOG.warn("cannot fullscan stopped repository " + h.getName(), e);
                        sendStatus(out, FAILURE_CODE);
                    }
                else {
                    Logs.APP_LOG.warn("cannot fullscan stopped repository " + h.getName());
                }
            }
        } finally {
            Disposer.popThreadInstance();
        }
    }

    /**
     * For each repository: stop it, delete its index, and restart it only if it was running
     * before. A failure on one repository sends a message and a failure status, then moves on to
     * the next.
     */
    private void reindex(LineNumberReader lin, OutputStream out) throws IOException {
        List reps = parseRepositoriesFromArgs(lin, out);
        Disposer.pushThreadInstance();
        try {
            for (Iterator i = reps.iterator(); i.hasNext();) {
                RepositoryHandle rh = (RepositoryHandle) i.next();
                boolean wasRunning = rh.isRunning();
                // Waits up to 20000 ms, the 20 seconds named in the message.
                if (!rh.tryStop(20000L)) { //todo - magic number here - and below
                    String msg = "Could not stop repository '" + rh.getName() + "' within 20 seconds. Re-index aborted.";
                    Logs.APP_LOG.error(msg);
                    sendOutput(out, msg);
                    sendStatus(out, FAILURE_CODE);
                    continue;
                }
                try {
                    rh.deleteIndex();
                } catch (RepositoryHandle.StateException e) {
                    String msg = "Could not delete cache for repository '" + rh.getName() + "': " + e.getMessage();
                    Logs.APP_LOG.error(msg);
                    sendOutput(out, msg);
                    sendStatus(out, FAILURE_CODE);
                    continue;
                }
                if (wasRunning) {
                    try {
                        AppConfig.getsConfig().getRepositoryManager().runRepository(rh.getName());
                    } catch (Exception e) { // is that ok - so many things could go wrong
                        String msg = "Could not restart repository '" + rh.getName() + "': " + e.getMessage();
                        Logs.APP_LOG.warn(msg);
                        sendOutput(out, msg);
                        sendStatus(out, FAILURE_CODE);
                    }
                }
            }
        } finally {
            Disposer.popThreadInstance();
        }
    }

    /**
     * Reads names until end of stream or a blank line, normally the empty line the client sends
     * last. Unknown names get a message and a failure status without stopping the others. Lines
     * "a" then "" give [a]; just "" gives every handle from getHandles. If all given names are
     * unknown, the list is empty and nothing is done.
     */
    private List<RepositoryHandle> parseRepositoriesFromArgs(LineNumberReader lin, OutputStream out) throws IOException {
        RepositoryManager rm = AppConfig.getsConfig().getRepositoryManager();
        List<RepositoryHandle> reps = new LinkedList<RepositoryHandle>();
        String repname;
        boolean zeroArgs = true;
        while (null != (repname = lin.readLine()) && !repname.trim().equals("")) {
            RepositoryHandle h = rm.getRepository(repname);
            zeroArgs = false;
            if (h != null) {
                reps.add(h);
            } else {
                String msg = "could not find repository '" + repname + "' specified as argument";
                Logs.APP_LOG.warn(msg);
                sendOutput(out, msg);
                sendStatus(out, FAILURE_CODE);
            }
        }

        if (zeroArgs) {
            reps = rm.getHandles();
        }
        return reps;
    }

    /**
     * Reads two lines: repository name, then dump file path. Each failed check below sends a
     * failure status without any message text.
     */
    private void loadSvnDump(LineNumberReader lin, OutputStream out) throws IOException {
        String repname = lin.readLine();
        String fname = lin.readLine();
        if (repname == null || fname == null) {
            Logs.APP_LOG.warn("Could not parse loadsvndump command");
            sendStatus(out, FAILURE_CODE);
            return;
        }
        File dumpfile = new File(fname);
        if (!dumpfile.isFile()) {
            Logs.APP_LOG.warn("could not find file for loadsvndump " + dumpfile.getAbsolutePath());
            sendStatus(out, FAILURE_CODE);
            return;
        }

        RepositoryManager rm = AppConfig.getsConfig().getRepositoryManager();
        RepositoryHandle h = rm.getRepository(repname);
        if (h == null) {
            Logs.APP_LOG.warn("could not find repository " + repname + " specified as argument to loadsvndump");
            sendStatus(out, FAILURE_CODE);
            return;
        }

        Disposer.pushThreadInstance();
        try {
            if (h.isRunning()) {
                try {
                    RepositoryEngine engine = h.acquireEngine();
                    // Only an SVN engine can load a dump; any other engine is refused.
                    if (engine instanceof SvnRepositoryEngine) {
                        SvnRepositoryEngine svne = (SvnRepositoryEngine) engine;
                        try {
                            svne.loadDump(dumpfile);
                        } catch (Exception e) {
                            Logs.APP_LOG.error("Unable to load SVN dump", e);
                            sendStatus(out, FAILURE_CODE);
                        }
                    } else {
                        Logs.APP_LOG.warn("cannot loadsvndump non-svn repository " + repname);
                        sendStatus(out, FAILURE_CODE);
                    }
                } catch (RepositoryHandle.StateException e) {
                    Logs.APP_LOG.warn("cannot loadsvndump stopped repository " + repname, e);
                    sendStatus(out, FAILURE_CODE);
                }
            } else {
                Logs.APP_LOG.warn("cannot loadsvndump stopped repository " + repname);
                sendStatus(out, FAILURE_CODE);
            }
        } finally {
            Disposer.popThreadInstance();
        }
    }

    /**
     * Close errors are ignored because this is used only on the stop path, just before the JVM
     * exits.
     */
    private static void close(ServerSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // doesn't matter
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // doesn't matter
        }
    }

    public void setWebServer(WebServer ws) {
        this.mWS = ws;
    }
}
