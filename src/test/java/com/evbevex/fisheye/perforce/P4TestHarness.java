/*
 * Runs a local Perforce server for scanner tests and builds the repository engine pointed at it.
 * restoreDump lays out the server root from a dump directory, either a checkpoint plus a zipped
 * depot or a plain copy, and touches the journal; startRepo then starts the server from that
 * checkpoint. If an engine is already running, the server is stopped before the restore and
 * restarted after it, with waitForPortOpen polling the port each time. Case sensitivity, charset
 * and unicode set through the setters feed both the server and the repository definition, and take
 * effect only for starts, restores and definitions that follow the setter calls.
 */
package com.evbevex.fisheye.perforce;

import com.atlassian.fecru.upgrade.DefaultUpgradeManager;
import com.atlassian.fecru.upgrade.UpgradeManager;
import com.atlassian.fisheye.rep.ScannerTestHarness;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config1.P4RepType;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.config1.UserPassAuthType;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.perforce.client.P4Client;
import com.evbevex.fisheye.perforce.client.P4ClientException;
import com.evbevex.fisheye.perforce.client.P4Exec;
import com.evbevex.fisheye.perforce.client.P4Server;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.rep.impl.NullLicenseEnforcer;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.net.SocketException;
import java.util.zip.ZipException;

import org.apache.xmlbeans.XmlException;

public class P4TestHarness extends ScannerTestHarness<P4RepositoryEngine, P4Scanner> {
    /**
     * File name of the checkpoint that restoreDump copies into the server root and that startRepo
     * tells the server to load; the two uses must agree.
     */
    private static final String CHECKPOINT_NAME = "checkpoint.1";

    private P4Server server;

    /**
     * Port from the test environment, shared by the server, the repository definition and the port
     * probe.
     */
    private int serverPort;
    private boolean caseSensitive;
    private String charset;
    private boolean unicode;

    /**
     * The p4d.exe and p4.exe system properties, when set and non-empty, override the server and
     * client executables through static setters, so the override applies to every harness in the
     * JVM.
     */
    public P4TestHarness() {
        server = new P4Server();
        serverPort = FisheyeTestEnv.P4D_PORT;

        String p4dExe = System.getProperty("p4d.exe");
        if (!Strings.isNullOrEmpty(p4dExe)) {
            P4Server.setP4dExecutable(p4dExe);
        }
        String p4Exe = System.getProperty("p4.exe");
        if(!Strings.isNullOrEmpty(p4Exe)) {
            P4Exec.setP4Executable(p4Exe);
        }
    }

    @Override
    protected P4RepositoryEngine createEngine() throws XmlException, IOException, ConfigException, DbException {
        RepositoryType repoDef = createP4RepoDefinition();
        P4ScmConfig p4Config = new P4ScmConfig(repoDef.getName(), null, repoDef.getPerforce());
        RepositoryConfig config = new RepositoryConfig(getRootConfig(), repoDef, p4Config, new NullLicenseEnforcer(), null);
        UpgradeManager upgradeManager = DefaultUpgradeManager.getInstance();
        return (P4RepositoryEngine)config.createRepositoryEngine(upgradeManager, getIndexingContext());
    }

    protected P4Cache getRevisionCache() {
        return (P4Cache)getEngine().getRevisionCache();
    }

    /**
     * Runs info on a pooled client to confirm the server answers; one failure is retried after ten
     * seconds, and a second failure prints the server's output and error streams and aborts with a
     * RuntimeException. An interrupt during the wait ends the check without a retry, and the
     * client goes back to the pool in every case.
     */
    @Override protected void afterEngineStarted() throws DbException {
        // check we can get info from the server:
        P4Client client = getRevisionCache().allocateClient();
        try {
            client.info();
        } catch (P4ClientException e) {
            try {
                // the server may not have finished starting up yet; wait and retry once
                Logs.APP_LOG.warn("Error trying to get client info - waiting 10 secs");
                Thread.sleep(10000);
                client.info();
            } catch (InterruptedException e1) {
                // ignore
            } catch (P4ClientException e1) {
                System.out.println("Server failure:\noutput = " + server.getOutput() + "\nerror = " + server.getError());
                throw new RuntimeException("Server failed to run", e1);
            }
        } finally {
            getRevisionCache().returnClient(client);
        }
    }

    @Override
    protected void restoreDump(File dumpDir, File repoLocation) throws IOException, RepositoryClientException {
        // With an engine running, the server must be stopped and its port seen closed before the
        // old root is deleted, and is started again only after the new files, including the
        // journal, are in place.
        boolean wasEngineRunning = engine != null;
        if(wasEngineRunning) {
            stopRepo();
            waitForPortOpen(false);

            IOHelper.recursiveDelete(repoLocation, Integer.MAX_VALUE);
        }

        File depotZip = new File(dumpDir, "depot.zip");
        // When depot.zip is present, only the checkpoint is copied and the depot archive is
        // unzipped into the root with the configured charset, ignoring ZipExceptions; otherwise
        // the whole dump directory is copied as is.
        if (depotZip.exists()) {
            File checkpoint = new File(dumpDir, CHECKPOINT_NAME);
            // copy the checkpoint across
            repoLocation.mkdirs();
            IOHelper.copy(checkpoint, repoLocation);

            try {
                IOHelper.unzip(depotZip, repoLocation, charset);
            } catch (ZipException e) {
                // ignore
            }
        } else {
            IOHelper.copyDir(dumpDir, repoLocation);
        }

        File journalFile = new File(repoLocation, "journal");
        // The journal file must exist in the root, so a failed touch is turned into an
        // IOException.
        if(!IOHelper.touch(journalFile)) {
            throw new IOException("Unable to touch journal file: " + journalFile.getAbsolutePath());
        }

        if(wasEngineRunning) {
            startRepo();
            waitForPortOpen(true);
        }
    }

    /**
     * Polls localhost at the server port every 100 ms until a connection succeeds (open) or is
     * refused (closed) as requested. maxRepeat is tested and decremented after each probe: the
     * first 50 probes may end the loop and the 51st throws whatever its result, about five seconds
     * in all. Only SocketException counts as closed; other IOExceptions propagate.
     */
    private void waitForPortOpen(final boolean shouldBeOpen) throws IOException {
        int maxRepeat = 50;
        boolean isOpen;
        do {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            try {
                new Socket("localhost", serverPort).close();
                isOpen = true;
            } catch (SocketException ignored) {
                isOpen = false;
            }

            if(maxRepeat-- <= 0) {
                throw new IllegalStateException("Failed waiting for perforce server");
            }
        } while (shouldBeOpen != isOpen);
    }

    @Override
    protected void startRepo() throws RepositoryClientException {
        server.setServerPort(serverPort);
        server.setServerRoot(getRepoDir());
        server.setCaseSensitive(caseSensitive);
        server.loadCheckpoint(CHECKPOINT_NAME);
        server.start(unicode);
    }

    @Override
    protected void stopRepo() {
        // Passes the current unicode flag, as start does.
        server.stop(unicode);
    }

    /**
     * Points the definition at the local server on the harness port, with the depot path formed as
     * //depot plus any sub path. A charset is written only when set, and an auth block only when a
     * username is given, with the password added only if it is non-null too.
     */
    public RepositoryType createP4RepoDefinition() throws IOException, XmlException {
        RepositoryType repoDefinition = createRepoDefinition();
        P4RepType p4 = repoDefinition.addNewPerforce();
        p4.setServer("localhost");
        p4.setPort(BigInteger.valueOf(serverPort));

        String subPath = getSubPath();
        String basePath = "//depot";
        if (subPath != null) {
            basePath = basePath + subPath;
        }

        p4.setPath(basePath);
        p4.setCasesensitive(caseSensitive);
        if(charset != null) {
            p4.setCharset(charset);
        }
        p4.setUnicode(unicode);
        if(getUsername() != null) {
            UserPassAuthType p4Auth = p4.addNewAuth();
            p4Auth.setUsername(getUsername());
            if(getPassword() != null) {
                p4Auth.setPassword(getPassword());
            }
        }
        return repoDefinition;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setUnicode(boolean unicode) {
        this.unicode = unicode;
    }


}
