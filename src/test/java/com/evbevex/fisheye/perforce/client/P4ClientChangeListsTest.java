package com.evbevex.fisheye.perforce.client;

import com.evbevex.fisheye.perforce.P4RepositoryInfo;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.util.Throttle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.SortedMap;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Change lists read through the p4 command line as the scanner reads them: "changes" in tagged
 * form (a description running over several lines), "describe -ds", "filelog" fed through "-x -"
 * (an integration from "#none" to "#3") and "fixes". A small script stands in for p4 and prints
 * recorded output for each command.
 */
public class P4ClientChangeListsTest {
    /**
     * Global options (-p, -u, -C with their values, -ztag, and -x with its argument) are skipped,
     * and the answer is chosen by command name. Any other command exits 1, so an unexpected call
     * fails the test. filelog reads and discards stdin, the file list passed through -x -.
     */
    private static final String SCRIPT =
            "#!/bin/sh\n" +
            "while [ $# -gt 0 ]; do case \"$1\" in -p|-u|-C) shift 2;; -ztag) shift;; -x) shift 2;; *) break;; esac; done\n" +
            "case \"$1\" in\n" +
            "changes) cat <<'E'\n" +
            "... change 2\n... time 1073210400\n... user bob@example\n... client ws\n... status submitted\n" +
            "... desc second change\nwith a second line\n\n" +
            "... change 1\n... time 1073124000\n... user alice\n... client ws\n... status submitted\n... desc first change\n\n" +
            "E\n;;\n" +
            "describe) cat <<'E'\n" +
            "Change 1 by alice@ws on 2004/01/03 10:00:00\n\n\tfirst change\n\nAffected files ...\n\n" +
            "... //depot/a.txt#1 add\n\nDifferences ...\n\n" +
            "Change 2 by bob@ws on 2004/01/04 10:00:00\n\n\tsecond change\n\twith a second line\n\nAffected files ...\n\n" +
            "... //depot/a.txt#2 edit\n... //depot/dir/b b.txt#1 branch\n\nDifferences ...\n\n" +
            "==== //depot/a.txt#2 (text) ====\n\nadd 1 chunks 2 lines\ndeleted 0 chunks 0 lines\nchanged 1 chunks 1 / 1 lines\n" +
            "E\n;;\n" +
            "filelog) cat > /dev/null; cat <<'E'\n" +
            "... depotFile //depot/a.txt\n... rev0 1\n... change0 1\n... action0 add\n... type0 text\n\n" +
            "... depotFile //depot/a.txt\n... rev0 2\n... change0 2\n... action0 edit\n... type0 text\n\n" +
            "... depotFile //depot/dir/b b.txt\n... rev0 1\n... change0 2\n... action0 branch\n... type0 binary\n" +
            "... how0,0 branch from\n... file0,0 //depot/old.txt\n... srev0,0 #none\n... erev0,0 #3\n\n" +
            "E\n;;\n" +
            "fixes) cat <<'E'\n" +
            "... Job job000001\n... Change 2\n... Date 1073210400\n... Client ws\n... User bob\n... Status closed\n\n" +
            "E\n;;\n" +
            "*) echo \"unexpected $*\" >&2; exit 1;;\n" +
            "esac\n";

    private File script;
    private String oldExecutable;

    @Before
    public void setUp() throws Exception {
        // Each test writes its own script. The previous executable is saved and restored in
        // tearDown, since the P4Exec setting is static.
        script = File.createTempFile("fakep4", ".sh");
        OutputStream out = new FileOutputStream(script);
        out.write(SCRIPT.getBytes("UTF-8"));
        out.close();
        script.setExecutable(true);
        oldExecutable = P4Exec.getP4Executable();
        P4Exec.setP4Executable(script.getAbsolutePath());
    }

    @After
    public void tearDown() {
        P4Exec.setP4Executable(oldExecutable);
        script.delete();
    }

    private static P4Client newClient() throws P4ClientException {
        P4RepositoryInfo info = new P4RepositoryInfo();
        info.setServer("localhost");
        info.setPort(1666);
        info.setBasePath("//depot/...");
        info.setCaseSensitive(true);
        P4Client client = new P4Client(info, new Throttle());
        client.setRepoStatus(new RepositoryStatus());
        return client;
    }

    @Test
    public void testChangeListsRead() throws Exception {
        P4Client client = newClient();

        SortedMap<Long, P4ChangeList> changeLists = client.getChangeLists(1, 0, 2, true);
        Assert.assertEquals(2, changeLists.size());

        P4ChangeList cl2 = changeLists.get(2L);
        Assert.assertEquals("bob", cl2.getAuthor());
        Assert.assertEquals("second change\nwith a second line", cl2.getComment());
        // The tagged time is in seconds, while the date is held in milliseconds: 1073210400
        // becomes 1073210400000.
        Assert.assertEquals(1073210400000L, cl2.getDate());
        Assert.assertEquals("job000001", cl2.getFixes().get(0).getJobName());

        P4ChangePath edit = cl2.getChangePath("//depot/a.txt");
        Assert.assertEquals("edit", edit.getAction());
        Assert.assertEquals(2, edit.getFileRev());
        // describe -ds reports 2 lines added and 1 / 1 changed, so added is 2 + 1 = 3 and removed
        // is 0 + 1 = 1.
        Assert.assertEquals(3, edit.getAdded());
        Assert.assertEquals(1, edit.getRemoved());

        P4ChangePath branched = cl2.getChangePath("//depot/dir/b b.txt");
        Assert.assertEquals("branch", branched.getAction());
        Assert.assertTrue(branched.isBinary());
        Assert.assertEquals("branch", branched.getIntegrationAction());
        // The range #none to #3 gives old.txt at revision 3 as the source. The depot path with a
        // space is read whole.
        Assert.assertEquals(new P4FileSpec("//depot/old.txt", 3), branched.getSourceFileSpec());

        Assert.assertEquals("add", changeLists.get(1L).getChangePath("//depot/a.txt").getAction());
    }

    @Test
    public void testFixOfChangeListThatCannotBeDescribed() throws Exception {
        // describe fails for change 1, so it is dropped, while "fixes" still lists a job fixed by it
        OutputStream out = new FileOutputStream(script);
        // describe exits 1 only when 1 appears among its arguments as a separate word. fixes now
        // lists job000002 for change 1 ahead of job000001 for change 2.
        out.write(SCRIPT.replace("describe) cat", "describe) case \" $* \" in *\" 1 \"*) echo denied >&2; exit 1;; esac; cat")
                .replace("... Job job000001\n", "... Job job000002\n... Change 1\n... Date 1073124000\n... Client ws\n"
                        + "... User alice\n... Status closed\n\n... Job job000001\n").getBytes("UTF-8"));
        out.close();
        P4Client client = newClient();

        SortedMap<Long, P4ChangeList> changeLists = client.getChangeLists(1, 0, 2, true);
        // Change 1 is dropped together with its fix, and the first fix of change 2 is still
        // job000001.
        Assert.assertEquals(1, changeLists.size());
        Assert.assertEquals("job000001", changeLists.get(2L).getFixes().get(0).getJobName());
    }

    @Test
    public void testCancelReturnsAfterP4FailsToStart() throws Exception {
        // A path that does not exist, so starting p4 fails.
        P4Exec.setP4Executable(new File(script.getParentFile(), script.getName() + ".missing").getAbsolutePath());
        P4RepositoryInfo info = new P4RepositoryInfo();
        info.setServer("localhost");
        info.setPort(1666);
        info.setBasePath("//depot/...");
        final P4Client client = new P4Client(info, new Throttle());
        client.setRepoStatus(new RepositoryStatus());
        // The failed call and the cancel run on their own threads, as the scan and a stop request do.
        Thread scan = new Thread() {
            public void run() {
                try {
                    client.getChangeLists(1, 0, 2, true);
                } catch (P4ClientException e) {
                    // p4 cannot be started
                }
            }
        };
        scan.start();
        // The scan has ended before the cancel is issued, so the cancel has to return rather than
        // wait on a process that never started.
        scan.join();
        Thread stop = new Thread() {
            public void run() {
                client.cancel();
            }
        };
        // Daemon, so a cancel that hangs does not hold the JVM. The test fails if it is still
        // alive after 5 seconds.
        stop.setDaemon(true);
        stop.start();
        stop.join(5000);
        Assert.assertFalse(stop.isAlive());
    }
}
