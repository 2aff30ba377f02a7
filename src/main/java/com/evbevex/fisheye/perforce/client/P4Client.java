/*
 * Wraps the Perforce command line behind typed queries: each method builds a p4 command, runs it
 * through a P4Exec that is created and logged in by the constructor, and turns the tagged, field
 * or raw output into changelists, jobs, branch specs, labels, blame lines or streamed file
 * content. P4Exec calls return null on success and a status string on failure; most callers then
 * throw P4ClientException, while the label queries only log the status. The main path is
 * changelist loading: an id range is listed into one sorted map, which describe, filelog and fixes
 * passes then enrich and trim in place. Those passes poll the RepositoryStatus, so setRepoStatus
 * must be called before loading changelists with full information.
 */
package com.evbevex.fisheye.perforce.client;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.perforce.P4BranchMapping;
import com.evbevex.fisheye.perforce.P4BranchSpec;
import com.evbevex.fisheye.perforce.P4RepositoryInfo;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.util.Throttle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class presents the relevant Perforce data through a simplified interface. All command output
 * is parsed to conform to these methods.
 */
public class P4Client {
    /**
     * Supplies the base path, the descriptor used as the log prefix, the store-diffs and unicode
     * flags, path membership checks and server path resolution.
     */
    private P4RepositoryInfo repoInfo;
    private static final int DEFAULT_MAX_FILELOGS = 50000;
    private static final int DEFAULT_MAX_PRINT = 100;
    private static final int DEFAULT_MAX_PRINT_BYTES = 1000000;

    /**
     * Every p4 command issued by this class goes through this executor.
     */
    private P4Exec exec;
    
    /**
     * Batch limit for filelog runs. A batch is flushed once it holds one more spec than this
     * value, so with the default of 50000 each run carries 50001 specs.
     */
    private final int maxFilelogs;
    /**
     * Batch limit for print runs, applied the same way: with the default of 100, a batch runs at
     * 101 specs.
     */
    private final int maxPrint;

    /**
     * Platform line separator, used to put one argument per line in the text passed as command
     * input to filelog and print.
     */
    private String separator;

    /**
     * Fixed at DEFAULT_MAX_PRINT_BYTES by the constructor and handed to callers through
     * getMaxPrintBytes.
     */
    private int maxPrintBytes;

    /**
     * Stays null until setRepoStatus is called; the changelist enrichment steps dereference it to
     * check whether a stop has been requested.
     */
    private RepositoryStatus repoStatus;

    /**
     * Login runs before the limits are set. A positive max-filelogs value in repoInfo is used as
     * given; zero or a negative value falls back to 50000.
     */
    public P4Client(P4RepositoryInfo repoInfo, Throttle throttle) throws P4ClientException {
        separator = System.getProperty("line.separator");
        this.exec = new P4Exec(repoInfo, throttle);
        this.repoInfo = repoInfo;
        exec.login();

        if (repoInfo.getMaxFilelogs() > 0) {
            maxFilelogs = repoInfo.getMaxFilelogs();
        } else {
            maxFilelogs = DEFAULT_MAX_FILELOGS;
        }

        maxPrint = DEFAULT_MAX_PRINT;

        maxPrintBytes = DEFAULT_MAX_PRINT_BYTES;

    }

    /**
     * Runs p4 info with tagged output and returns the group map. If several groups arrive, the
     * last one wins; if none arrive, the result is null.
     */
    public Map info() throws P4ClientException {
        // The one-element array lets the anonymous processor hand a value back, because locals
        // captured by an inner class must be final.
        final Map[] result = new Map[1];

        String exitStatus = exec.executeZTagCommand(P4CliUtils.tokenizeCommand("info"), null,
                new P4ZTagProcessor() {
                    public void processGroup(Map group) {
                        result[0] = group;
                    }
                });
        if (exitStatus != null) {
            throw new P4ClientException("Unable to get repository info: " + exitStatus);
        }
        return result[0];
    }

    public int getMaxPrint() {
        return maxPrint;
    }

    /**
     * Asks for the newest submitted change under the base path and returns its number. The result
     * is 0 when the path has no submitted changes.
     */
    public long getLatestRevision() throws P4ClientException {
        List<String> command = P4CliUtils.tokenizeCommand("changes -m 1 -s submitted");
        command.add(repoInfo.getBasePath() + '/' + "...");
        final Long[] result = new Long[1];
        String exitStatus = exec.executeZTagCommand(command, null, new P4ZTagProcessor() {
            public void processGroup(Map group) {
                result[0] = Long.valueOf((String) group.get("change"));
            }
        });
        if (exitStatus != null) {
            throw new P4ClientException("Unable to get repository latest revision: " + exitStatus);
        }
        if (result[0] == null) {
            return 0;
        } else {
            return result[0].longValue();
        }
    }

    /**
     * Lists the changelists in the inclusive range start..end under the base path and returns them
     * sorted by id. With fullInfo false, the map holds only keys whose values are null. With
     * fullInfo true, each entry is built from the tagged output and then enriched in place, and
     * enrichment may remove entries, so not every listed id has to survive.
     */
    public SortedMap<Long, P4ChangeList> getChangeLists(long startRevision, final long blockSize, long latestRevision, final boolean fullInfo) throws P4ClientException {
        long endRevision;
        // A positive blockSize caps the range. For example, start 100 with blockSize 50 and latest
        // 120 gives end 149, which is clipped to 120, so the argument becomes base/...@100,120. A
        // blockSize of zero or less reads straight to latestRevision.
        if (blockSize > 0) {
            endRevision = startRevision + blockSize - 1;
            if (endRevision > latestRevision) {
                endRevision = latestRevision;
            }
        } else {
            endRevision = latestRevision;
        }

        List<String> command;
        if (fullInfo) {
            command = P4CliUtils.tokenizeCommand("changes -l");
        } else {
            command = P4CliUtils.tokenizeCommand("changes");
        }
        command.add(repoInfo.getBasePath() + '/' + "..." + "@" + startRevision + "," + endRevision);

        final SortedMap<Long, P4ChangeList> changeLists = new TreeMap<Long, P4ChangeList>();
        String status = exec.executeZTagCommand(command, "change", new P4ZTagProcessor() {
            public void processGroup(Map group) {
                long changeListId = Long.parseLong((String) group.get("change"));
                if (fullInfo) {
                    P4ChangeList changeList = new P4ChangeList(changeListId);
                    changeList.setUser((String) group.get("user"));
                    changeList.setClient((String) group.get("client"));
                    changeList.addComment((String) group.get("desc"));
                    // The time field is in seconds; multiplying by 1000 stores milliseconds.
                    changeList.setDate(1000L * Long.parseLong((String) group.get("time")));

                    Logs.APP_LOG.debug("[" + repoInfo.getRepositoryDescriptor() + "] Adding changelist " + changeListId);

                    changeLists.put(changeListId, changeList);
                } else {
                    changeLists.put(changeListId, null);
                }
            }
        });
        if (status != null) {
            throw new P4ClientException(status);
        }

        // The order matters. Describe runs first and can drop changelists it cannot describe, so
        // the filelog and fixes passes only see the survivors. Filelog then fills type, action,
        // size and integration source for the paths each changelist holds, fixes attach jobs, and
        // removeBadPaths runs last over the finished paths.
        if (fullInfo) {
            addChangesInformation(changeLists);
            addFileInfo(changeLists);
            addFixes(changeLists);
            removeBadPaths(changeLists);
        }

        return changeLists;
    }

    /**
     * Issues one fixes query over the range from the smallest to the largest id in the map and
     * attaches each fix to its changelist. Nothing is queried when the map is empty or a stop has
     * been requested.
     */
    private void addFixes(final SortedMap<Long, P4ChangeList> changeLists) throws P4ClientException {
        if (changeLists.isEmpty()) {
            return;
        }

        if (repoStatus.isStopRequested()) {
            return;
        }
        Logs.APP_LOG.debug("[" + repoInfo.getRepositoryDescriptor() + "] Adding fix information");


        Long firstChangeList = changeLists.firstKey();
        Long lastChangeList = changeLists.lastKey();

        List<String> command = P4CliUtils.tokenizeCommand("fixes");
        // Fixes are queried over the whole first..last range, so a fix's change may be missing
        // from the map (e.g. a dropped changelist); such fixes are skipped below.
        command.add(repoInfo.getBasePath() + '/' + "..." + "@" + firstChangeList + "," + lastChangeList);

        String status = exec.executeZTagCommand(command, "Job", new P4ZTagProcessor() {
            public void processGroup(Map<String, String> group) {
                String jobName = group.get("Job");
                // Change and Date are parsed as longs, so a missing or non-numeric value throws
                // NumberFormatException out of the processor. The date is stored as given, without
                // the scaling applied to changelist times.
                long changeId = Long.parseLong(group.get("Change"));
                long fixDate = Long.parseLong(group.get("Date"));
                String user = group.get("User");

                P4Fix fix = new P4Fix(jobName, changeId, fixDate, user);
                P4ChangeList change = changeLists.get(changeId);
                if (change != null) {
                    change.addFix(fix);
                }
            }
        });
        if (status != null) {
            throw new P4ClientException(status);
        }

    }

    /**
     * Reads the job form with job -o. The Job field becomes the name and Description becomes the
     * description; every other field is stored through setField.
     */
    public P4Job getJob(String jobName) throws P4ClientException {
        List<String> command = P4CliUtils.tokenizeCommand("job -o " + jobName);
        final P4Job job = new P4Job();
        String status = exec.executeFieldCommand(command, false, new P4FieldProcessor() {
            public void processField(String fieldName, String fieldValue) {
                if (fieldName.equals("Job")) {
                    job.setName(fieldValue);
                } else if (fieldName.equals("Description")) {
                    job.setDescription(fieldValue);
                } else {
                    job.setField(fieldName, fieldValue);
                }
            }
        });
        if (status != null) {
            throw new P4ClientException(status);
        }
        return job;
    }

    /**
     * Delegates to each changelist. getChangeLists calls it last, after every path has been added
     * and filled in.
     */
    private void removeBadPaths(SortedMap<Long, P4ChangeList> changeLists) {
        for (P4ChangeList changeList : changeLists.values()) {
            changeList.removeBadPaths();
        }
    }

    /**
     * Collects path#rev strings, such as //depot/a.c#3, for every change path of every changelist
     * and runs filelog on them in batches. For example, with maxFilelogs 2 and five paths, the
     * third path triggers a run of three specs, and the remaining two run after the loop. A stop
     * request returns at once and leaves later paths unfilled.
     */
    private void addFileInfo(SortedMap<Long, P4ChangeList> changeLists) throws P4ClientException {
        if (changeLists.isEmpty()) {
            return;
        }

        Logs.APP_LOG.debug("[" + repoInfo.getRepositoryDescriptor() + "] Adding file information");
        int numPaths = 0;
        List<String> fileList = new ArrayList<String>();
        for (P4ChangeList changeList : changeLists.values()) {
            for (P4ChangePath changePath : changeList.getChangePaths()) {
                if (repoStatus.isStopRequested()) {
                    return;
                }

                fileList.add(changePath.getPath() + '#' + changePath.getFileRev());
                numPaths++;

                if (numPaths > maxFilelogs) {
                    execFilelog(changeLists, fileList);
                    // The list is reused across batches, so it is cleared only after execFilelog
                    // returns; the sublists that execFilelog creates are views onto this list.
                    fileList.clear();
                    numPaths = 0;
                }

            }
        }
        if (numPaths != 0) {
            execFilelog(changeLists, fileList);
        }

    }

    private void execFstat(SortedMap<Long, P4ChangeList> changeLists, StringBuilder fstatFiles) throws P4ClientException {
        String status;
        status = exec.executeWithInput(P4CliUtils.tokenizeCommand("fstat -Ol"), fstatFiles.toString(), "depotFile",
                new P4ZTagProcessor() {
                    public void processGroup(Map<String, String> pathProps) throws P4ClientException {
                        String path = pathProps.get("depotFile");
                        long csid = Long.parseLong(pathProps.get("headChange"));
                        P4ChangeList changeList = changeLists.get(csid);
                        if (changeList == null) {
                            // head change is not one of the requested changelists
                        } else {
                            P4ChangePath p4Path = changeList.getChangePath(path);
                            if (p4Path == null) {
                                // path not yet known in this changelist; add it if it belongs to the repository
                                int rev = Integer.parseInt(pathProps.get("headRev"));
                                P4FileSpec fileSpec = new P4FileSpec(path, rev);
                                if (repoInfo.isPathInRepo(fileSpec.getPath(), csid)) {
                                    p4Path = new P4ChangePath(fileSpec);
                                    changeList.addChangePath(p4Path);
                                }
                                // p4Path is now non-null if the new path is accepted or null if rejected
                            }
                            if (p4Path != null) {
                                if (!pathProps.containsKey("headType")) {
                                    Logs.APP_LOG.warn("[" + repoInfo.getRepositoryDescriptor() + "] Unable to determine file's type from fstat property map: " + pathProps);
                                }
                                p4Path.setFileType(pathProps.get("headType"));
                                p4Path.setAction(pathProps.get("headAction"));
                                if (pathProps.containsKey("fileSize")) {
                                    p4Path.setFileSize(Long.parseLong(pathProps.get("fileSize")));
                                }
                            }
                        }
                    }
                }
        );
        if (status != null) {
            throw new P4ClientException(status);
        }
    }

    /**
     * When a batch fails, it is halved and each half is retried recursively, so one bad spec only
     * costs its own entries. For example, a failing batch of 8 splits into 4 and 4, a failing 4
     * into 2 and 2, then 1 and 1. A single spec that still fails is logged and skipped, and an
     * empty list ends silently.
     */
    private void execFilelog(SortedMap<Long, P4ChangeList> changeLists, List<String> fileList) throws P4ClientException {
        String status;
        status = fetchFileLog(changeLists, fileList);
        if (status != null) {
            // split and try again
            int size = fileList.size();
            if (size > 1) {
                int midPoint = size / 2;
                execFilelog(changeLists, fileList.subList(0, midPoint));
                execFilelog(changeLists, fileList.subList(midPoint, size));
            } else if (size == 1) {
                Logs.APP_LOG.warn("Unable to get file log for " + fileList.get(0));
            }
        }
    }

    /**
     * Sends -m 1 followed by one filespec per line as command input to filelog, so each file
     * reports only its requested revision. The status is returned instead of thrown so that
     * execFilelog can decide whether to split the batch.
     */
    private String fetchFileLog(final SortedMap<Long, P4ChangeList> changeLists, List<String> fileList) throws P4ClientException {
        StringBuilder filelogArgs = new StringBuilder();
        filelogArgs.append("-m 1").append(separator);
        String status;
        for (String fileSpec : fileList) {
            filelogArgs.append(fileSpec).append(separator);
        }
        status = exec.executeWithInput(P4CliUtils.tokenizeCommand("filelog"),
                filelogArgs.toString(), "depotFile",
                new P4ZTagProcessor() {
                    public void processGroup(Map<String, String> pathProps) {
                        String path = pathProps.get("depotFile");
                        // Revision data comes in numbered keys: change0, rev0, type0 and so on
                        // describe the first revision, and change1 starts the next. The loop stops
                        // at the first missing changeN.
                        for (int index = 0; pathProps.containsKey("change" + index); index++) {
                            Long changeListId = Long.valueOf(pathProps.get("change" + index));
                            P4ChangeList changeList = changeLists.get(changeListId);
                            // Revisions whose change is not in the map are ignored, so filelog
                            // never adds changelists outside the requested range.
                            if (changeList != null) {
                                P4ChangePath p4Path = changeList.getChangePath(path);
                                if (p4Path == null) {
                                    // path is not among the changelist's affected files, so it is skipped
                                    int rev = Integer.parseInt(pathProps.get("rev" + index));
                                    Logs.APP_LOG.warn("[" + repoInfo.getRepositoryDescriptor() + "] Skipping path "
                                            + path + "#" + rev
                                            + " from filelog for " + changeListId
                                            + " as it is not included in the changelist's affected files list");
                                } else {
                                    if (!pathProps.containsKey("type" + index)) {
                                        Logs.APP_LOG.warn("[" + repoInfo.getRepositoryDescriptor() + "] Unable to determine file's type "
                                                + "from filelog property map: " + pathProps);
                                    }
                                    p4Path.setFileType(pathProps.get("type" + index));
                                    p4Path.setAction(pathProps.get("action" + index));
                                    if (pathProps.containsKey("fileSize" + index)) {
                                        p4Path.setFileSize(Long.parseLong(pathProps.get("fileSize" + index)));
                                    }
                                    // Integration records use two-part keys: how0,0 with file0,0,
                                    // srev0,0 and erev0,0 describe the first record of revision 0.
                                    // Only records whose how text ends in " from" set a source;
                                    // the action word is taken from that text by
                                    // P4CliUtils.getWord.
                                    for (int subIndex = 0; pathProps.containsKey("how" + index + "," + subIndex); subIndex++) {
                                        String key = index + "," + subIndex;
                                        String how = pathProps.get("how" + key);
                                        if (how.endsWith(" from")) {
                                            String sourcePath = pathProps.get("file" + key);
                                            String startRev = pathProps.get("srev" + key);
                                            String endRev = pathProps.get("erev" + key);
                                            try {
                                                P4FileSpec sourceSpec = new P4FileSpec(sourcePath, startRev, endRev);
                                                String integrationAction = P4CliUtils.getWord(how);
                                                p4Path.setSourceInfo(integrationAction, sourceSpec);
                                            } catch (NumberFormatException e) {
                                                // source revisions could not be parsed; the integration source is left unset
                                                Logs.APP_LOG.debug("[" + repoInfo.getRepositoryDescriptor() + "] Unable to parse filespec: " + sourcePath + " " + startRev + ":" + endRev);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
        );
        return status;
    }

    /**
     * Runs one describe command for all ids in the map, using -dn when diffs are stored and -ds
     * otherwise, and passes the matching DescribeType to DescribeProcessor. If that command fails,
     * each id is described on its own, and an id that still fails goes to getShortChangeInfo.
     */
    private void addChangesInformation(SortedMap<Long, P4ChangeList> changeLists) throws P4ClientException {
        if (changeLists.isEmpty()) {
            return;
        }

        Logs.APP_LOG.debug("[" + repoInfo.getRepositoryDescriptor() + "] Adding change information");
        StringBuilder describeBase = new StringBuilder();
        DescribeProcessor.DescribeType describeType;
        if (repoInfo.isStoreDiffs()) {
            describeBase.append("describe -dn");
            describeType = DescribeProcessor.DescribeType.RCS;
        } else {
            describeBase.append("describe -ds");
            describeType = DescribeProcessor.DescribeType.SUMMARY;
        }
        // For example, ids 10, 12 and 15 with diffs stored give describe -dn 10 12 15.
        StringBuilder describeCommand = new StringBuilder(describeBase);
        for (P4ChangeList changeList : changeLists.values()) {
            describeCommand.append(' ').append(changeList.getId());
        }
        String exitStatus;
        DescribeProcessor processor = new DescribeProcessor(repoInfo, changeLists, describeType);
        exitStatus = exec.executeCommand(P4CliUtils.tokenizeCommand(describeCommand.toString()), processor);
        if (exitStatus != null) {
            Logs.APP_LOG.warn("[" + repoInfo.getRepositoryDescriptor() + "] Problem executing "
                    + describeCommand + ": " + exitStatus);
            Logs.APP_LOG.debug("Dropping to individual changelists");

            // The ids are copied first because getShortChangeInfo can remove entries from
            // changeLists while this loop runs; iterating the live key set would then fail.
            Set<Long> keys = new HashSet<Long>(changeLists.keySet());

            for (Long csid : keys) {
                // Stopping here leaves the remaining changelists in the map without describe data.
                if (repoStatus.isStopRequested()) {
                    return;
                }
                // The builder is reset and rebuilt from describeBase so that each retry carries a
                // single id.
                describeCommand.setLength(0);
                describeCommand.append(describeBase).append(' ').append(csid);
                exitStatus = exec.executeCommand(P4CliUtils.tokenizeCommand(describeCommand.toString()), processor);
                if (exitStatus != null) {
                    Logs.APP_LOG.warn("[" + repoInfo.getRepositoryDescriptor() + "] Problem executing "
                            + describeCommand + ": " + exitStatus);

                    getShortChangeInfo(changeLists, csid, processor);
                }
            }
        }
    }

    /**
     * Last attempt for one changelist: describe -s, without diffs. If this also fails, the
     * changelist is removed from the map and so drops out of the result of getChangeLists.
     */
    private void getShortChangeInfo(SortedMap<Long, P4ChangeList> changeLists, long csid,
                                    DescribeProcessor processor) throws P4ClientException {
        String command = "describe -s " + csid;
        String status = exec.executeCommand(P4CliUtils.tokenizeCommand(command), processor);
        if (status != null) {
            Logs.APP_LOG.warn("[" + repoInfo.getRepositoryDescriptor() + "] Problem executing " + command + ": " + status);
            Logs.APP_LOG.warn("Removing changelist " + csid);
            changeLists.remove(csid);
        }
    }

    /**
     * Prints one file revision, given as path#rev, and streams the raw output to the visitor. The
     * -q flag leaves out the header line.
     */
    public void streamContent(P4FileSpec fileSpec, String kopt, P4Visitor.ProcessOutputVisitor visitor) throws P4ClientException {
        List<String> command = P4CliUtils.tokenizeCommand("print -q");
        command.add(fileSpec.getPath() + '#' + fileSpec.getFileRev());
        // kopt is not passed to p4
        String status = exec.executeAndStream(command, null, visitor);
        if (status != null) {
            throw new P4ClientException(status);
        }

    }

    /**
     * Works like the other streamContent, but the revision is chosen by changelist:
     * path@changeListId prints the file as of that change.
     */
    public void streamContent(String path, long changeListId, String kopt, P4Visitor.ProcessOutputVisitor visitor) throws P4ClientException {
        List<String> command = P4CliUtils.tokenizeCommand("print -q");
        command.add(path + '@' + changeListId);
        // kopt is not passed to p4
        String status = exec.executeAndStream(command, null, visitor);
        if (status != null) {
            throw new P4ClientException(status);
        }
    }

    /**
     * Writes the file's content at the given changelist into contentFile. The output stream is
     * opened before p4 runs, so an unwritable target raises FileNotFoundException first. The
     * visitor closes the input stream, and the finally block closes the file whether the copy
     * succeeds or fails. Returns true whenever no exception escapes.
     */
    public boolean exportContent(String path, final File contentFile, long changeListId) throws FileNotFoundException, P4ClientException {
        final FileOutputStream fos = new FileOutputStream(contentFile);
        try {
            this.streamContent(path, changeListId, null, new P4Visitor.ProcessOutputVisitor() {

                public void visit(P4Process p4Process, InputStream is) throws P4Visitor.VisitorException {
                    try {
                        IOHelper.copyStream(is, fos);
                    } catch (IOException e) {
                        throw new P4Visitor.VisitorException(e);
                    } finally {
                        IOHelper.close(is);
                    }
                }
            });
        } finally {
            IOHelper.close(fos);
        }
        return true;
    }


    /**
     * Runs annotate -c -q on fileSpec@changeListId and calls the callback once per source line
     * with the changelist number shown for that line. When isUnicode is false, output is read line
     * by line, as UTF-8 if the repository is unicode. When isUnicode is true, the byte-level
     * reader for two-byte text is used instead.
     */
    public void getBlame(final String fileSpec, long changeListId, boolean isUnicode, final AnnotateCallBack callback) throws P4ClientException {
        List<String> command = P4CliUtils.tokenizeCommand("annotate -c -q");
        command.add(fileSpec + '@' + changeListId);

        P4OutputProcessor processor;
        if (isUnicode) {
            processor = new P4OutputProcessor() {
                public void processOutput(P4Process process, InputStream is) throws IOException, P4ClientException {
                    processMixedBlameStream(process, is, callback);
                }
            };
        } else {
            processor = new P4OutputLineProcessor(repoInfo.isUnicode() ? "UTF-8" : null) {
                public void processLine(String infoLine) {
                    // Blank lines are skipped. For example, "1234: foo" gives changelist 1234 and
                    // the text " foo", keeping the space after the colon. A line without a colon
                    // is logged at debug level and dropped, and a non-numeric prefix throws
                    // NumberFormatException.
                    if (infoLine.trim().length() != 0) {
                        int colonIndex = infoLine.indexOf(':');
                        if (colonIndex != -1) {
                            long changeList = Long.parseLong(infoLine.substring(0, colonIndex));
                            String text = infoLine.substring(colonIndex + 1);
                            callback.singleLine(changeList, text);
                        } else {
                            Logs.APP_LOG.debug("[" + repoInfo.getRepositoryDescriptor() + "] Unable to find revision on annotated line [" + infoLine + "] when annotating " + fileSpec + '@' + changeListId);
                        }
                    }
                }
            };
        }

        String status = exec.executeCommand(command, processor);
        if (status != null) {
            throw new P4ClientException(status);
        }

    }

    /**
     * Reads annotate output whose prefixes, such as "1234: ", are plain bytes but whose text is
     * two-byte Unicode. The stream holds a prefix, then a two-byte byte-order mark, then the first
     * line; after that, prefix and line alternate until the stream ends.
     */
    private void processMixedBlameStream(P4Process process, InputStream is, AnnotateCallBack callback) throws IOException {
        long csid = readAnnotationLineNum(is);
        // Only the first line is preceded by a byte-order mark: FF FE selects little-endian and FE
        // FF selects big-endian.
        byte[] bom = new byte[2];
        int numRead = is.read(bom);
        if (numRead != 2) {
            throw new IOException("Stream does not include BOM");
        }
        boolean littleEndian;
        if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
            littleEndian = true;
        } else if (bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
            littleEndian = false;
        } else {
            // no recognised BOM: assume big-endian
            littleEndian = false;
        }

        int lineNumber = 1;
        String line = readUnicodeLine(is, littleEndian);
        callback.singleLine(csid, line);

        do {
            process.resetWatchdog();
            csid = readAnnotationLineNum(is);
            // A value of -1 means the stream ended while a prefix was being read, which ends the
            // loop.
            if (csid != -1) {
                line = readUnicodeLine(is, littleEndian);
                // The trailing carriage return is dropped, so CRLF files report the same text as
                // LF files.
                if (line.length() > 0 && line.charAt(line.length() - 1) == '\r') {
                    line = line.substring(0, line.length() - 1);
                }

                lineNumber++;
                callback.singleLine(csid, line);
            }
        } while (csid != -1);
    }

    /**
     * Collects bytes up to the first colon as the number, then requires exactly one space. For
     * example, the bytes "1234: " return 1234. End of stream before a colon returns -1 even if
     * digits were read, and any byte other than a space after the colon raises IOException.
     */
    private long readAnnotationLineNum(InputStream is) throws IOException {
        StringBuilder numberBuffer = new StringBuilder();
        int c;
        while ((c = is.read()) != -1) {
            if (c != ':') {
                numberBuffer.append((char) c);
            } else {
                break;
            }
        }
        if (c == -1) {
            return -1;
        }
        c = is.read();
        if (c != ' ') {
            throw new IOException("Unexpected content in P4 annotation output");
        }

        return Long.parseLong(numberBuffer.toString());
    }

    /**
     * Decodes two-byte units until a newline unit or the end of the stream; the newline itself is
     * not included. A short read of one byte is completed with one more read. For example, bytes
     * 41 00 give 0x0041, 'A', when little-endian, and 0x4100 when big-endian. End of stream at a
     * unit boundary returns what has been read, but a lone trailing byte raises IOException.
     */
    private String readUnicodeLine(InputStream is, boolean littleEndian) throws IOException {
        StringBuilder line = new StringBuilder();
        byte[] b = new byte[2];
        do {
            int numRead = is.read(b);
            if (numRead == -1) {
                break;
            }
            if (numRead == 1) {
                int second = is.read();
                if (second != -1) {
                    b[1] = (byte) second;
                    numRead = 2;
                }
            }
            if (numRead != 2) {
                throw new IOException("Annotated output is malformed - unable to read Unicode character");
            }
            int c;
            if (littleEndian) {
                c = ((b[1] & 0xff) << 8) | (b[0] & 0xff);
            } else {
                c = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
            }
            if (c != '\n') {
                line.append((char) c);
            }
            if (c == '\n') {
                break;
            }

        } while (true);
        return line.toString();
    }

    /**
     * Maps each branch name to its Update value from p4 branches. An entry whose Update is missing
     * or not a number is logged and left out, so one bad entry does not fail the whole call.
     */
    public Map<String, Long> getBranchUpdateTimes() throws P4ClientException {
        final Map<String, Long> branchTimes = new HashMap<String, Long>();

        String status = exec.executeZTagCommand(P4CliUtils.tokenizeCommand("branches"), "branch", new P4ZTagProcessor() {
            public void processGroup(Map<String, String> branchProps) {
                try {
                    branchTimes.put(branchProps.get("branch"), Long.valueOf(branchProps.get("Update")));
                } catch (Exception e) {
                    Logs.APP_LOG.warn("[" + repoInfo.getRepositoryDescriptor() + "] Unable to get branch update time: " + branchProps);
                }

            }
        });
        if (status != null) {
            throw new P4ClientException(status);
        }
        return branchTimes;
    }

    /**
     * Fills a branch spec from branch -o: Owner, Description, and each View line as one mapping.
     * Other fields are ignored.
     */
    public P4BranchSpec getBranchSpec(String branchName) throws P4ClientException {
        List<String> command = P4CliUtils.tokenizeCommand("branch -o ");
        command.add(branchName);

        final P4BranchSpec branchSpec = new P4BranchSpec(branchName);
        String status = exec.executeFieldCommand(command, false, new P4FieldProcessor() {
            public void processField(String fieldName, String fieldValue) {
                if (fieldName.equals("Owner")) {
                    branchSpec.setOwner(fieldValue);
                } else if (fieldName.equals("Description")) {
                    branchSpec.setDescription(fieldValue);
                } else if (fieldName.equals("View")) {
                    BufferedReader reader = new BufferedReader(new StringReader(fieldValue));
                    try {
                        String viewInfo;
                        while ((viewInfo = reader.readLine()) != null) {
                            // The target side starts at the last "//" on the line. For example,
                            // "//depot/main/... //depot/rel/..." yields from "//depot/main/..."
                            // and to "//depot/rel/...". Cutting at maptoIndex - 1 drops the
                            // character before the target, and trim removes the rest of the gap.
                            int maptoIndex = viewInfo.lastIndexOf("//");
                            String from = viewInfo.substring(0, maptoIndex - 1).trim();
                            String to = viewInfo.substring(maptoIndex).trim();
                            P4BranchMapping mapping = new P4BranchMapping(from, to);
                            branchSpec.addMapping(mapping);
                        }
                    } catch (IOException e) {
                        // not possible
                    } finally {
                        IOHelper.close(reader);
                    }
                }

            }
        });
        if (status != null) {
            throw new P4ClientException(status);
        }
        return branchSpec;

    }

    /**
     * Lists the labels covering files under the base path, keyed by name, with their update and
     * access times. A failing command is logged at error level, and whatever was collected is
     * returned, possibly an empty map.
     */
    public Map<String, P4Label> getLabels() throws P4ClientException {
        final Map<String, P4Label> labels = new HashMap<String, P4Label>();
        List<String> command = P4CliUtils.tokenizeCommand("labels");
        command.add(repoInfo.getBasePath() + '/' + "...");
        String status = exec.executeZTagCommand(command, "label", new P4ZTagProcessor() {
            public void processGroup(Map<String, String> labelProps) {
                P4Label label = new P4Label(labelProps.get("label"));
                label.setUpdateTime(Long.parseLong(labelProps.get("Update")));
                label.setAccessTime(Long.parseLong(labelProps.get("Access")));
                labels.put(label.getName(), label);
            }
        });
        if (status != null) {
            Logs.APP_LOG.error("[" + repoInfo.getRepositoryDescriptor() + "] Unable to get Perforce label information - command status: " + status);
        }
        return labels;
    }

    /**
     * Scans all labels on the server, not only those under the base path, and copies the times of
     * the one whose name matches. If none matches, or the command fails, the returned label
     * carries only its name.
     */
    public P4Label getLabel(final String name) throws P4ClientException {
        List<String> command = P4CliUtils.tokenizeCommand("labels");
        final P4Label label = new P4Label(name);
        String status = exec.executeZTagCommand(command, "label", new P4ZTagProcessor() {
            public void processGroup(Map<String, String> labelProps) {
                String labelName = labelProps.get("label");
                if (labelName.equals(name)) {
                    label.setUpdateTime(Long.parseLong(labelProps.get("Update")));
                    label.setAccessTime(Long.parseLong(labelProps.get("Access")));
                }
            }
        });
        if (status != null) {
            Logs.APP_LOG.error("[" + repoInfo.getRepositoryDescriptor() + "] Unable to get Perforce label information for " + name + " - command status: " + status);
        }
        return label;
    }

    /**
     * An empty list means a single visit with a default Path. Otherwise each path is visited
     * separately, so a label covering several included paths is reported once for each of them.
     */
    public void visitLabels(List<Path> includedPaths, P4Visitor.LabelVisitor visitor) throws P4ClientException {
        if (includedPaths.isEmpty()) {
            visitPathLabels(visitor, new Path());
        } else {
            for (Path path : includedPaths) {
                visitPathLabels(visitor, path);
            }
        }
    }

    /**
     * Resolves the path with getServerPath(path, -1) and passes each label found under it to the
     * visitor. Failures are logged, not thrown.
     */
    private void visitPathLabels(final P4Visitor.LabelVisitor visitor, Path path) throws P4ClientException {
        List<String> command = P4CliUtils.tokenizeCommand("labels");
        String serverPath = repoInfo.getServerPath(path, -1);
        command.add(serverPath + '/' + "...");
        String status = exec.executeZTagCommand(command, "label", new P4ZTagProcessor() {
            public void processGroup(Map<String, String> labelProps) {
                P4Label label = new P4Label(labelProps.get("label"));
                label.setUpdateTime(Long.parseLong(labelProps.get("Update")));
                label.setAccessTime(Long.parseLong(labelProps.get("Access")));
                visitor.visit(label);
            }
        });
        if (status != null) {
            Logs.APP_LOG.error("[" + repoInfo.getRepositoryDescriptor() + "] Unable to get Perforce label information - command status: " + status);
        }
    }

    /**
     * Starts at the base path; visitLabelFilesByTree handles the fallback when the whole tree
     * cannot be listed at once.
     */
    public void visitLabelFiles(final String label, final P4Visitor.LabeledFileVisitor visitor) throws P4ClientException {
        visitLabelFilesByTree(label, repoInfo.getBasePath(), visitor);
    }

    private void visitLabelFilesByTree(final String label, String dir, final P4Visitor.LabeledFileVisitor visitor) throws P4ClientException {
        // attempt to get all the file/rev for label at once
        List<String> command = P4CliUtils.tokenizeCommand("files");
        command.add(dir + '/' + "..." + "@" + label);

        String status = exec.executeZTagCommand(command, "depotFile", new P4ZTagProcessor() {
            public void processGroup(Map<String, String> fileInfo) {
                P4FileSpec fileSpec = new P4FileSpec(fileInfo.get("depotFile"), Integer.parseInt(fileInfo.get("rev")));
                visitor.visit(label, fileSpec);
            }
        });

        if (status != null) {
            // fall back to iterating on each subtree
            Logs.APP_LOG.warn("[" + repoInfo.getRepositoryDescriptor() + "] Unable to load label information for \"" + label + "\" on directory " + dir + ", due to status = " + status);
            visitLabelFilesByDirTrees(label, dir, visitor);
        }
    }

    /**
     * Visits the directory's direct files first, then recurses into each subdirectory through
     * visitLabelFilesByTree, so the two methods call each other. A failing dirs command is logged
     * and skips the subtrees of this directory.
     */
    private void visitLabelFilesByDirTrees(final String label, String dir, final P4Visitor.LabeledFileVisitor visitor) throws P4ClientException {
        // get files/revs for individual directories
        visitLabelFilesinDir(label, dir, visitor);

        // now get dirs in this tree and visit their subtrees
        List<String> command = P4CliUtils.tokenizeCommand("dirs");
        command.add(dir + "/*");
        String status = exec.executeZTagCommand(command, "dir", new P4ZTagProcessor() {
            public void processGroup(Map<String, String> dirInfo) throws P4ClientException {
                visitLabelFilesByTree(label, dirInfo.get("dir"), visitor);
            }
        });

        if (status != null) {
            Logs.APP_LOG.warn("[" + repoInfo.getRepositoryDescriptor() + "] Unable to list dirs for " + dir + " - skipping determination of label \"" + label + "\" in this dir" + ", due to status = " + status);
        }
    }

    /**
     * Lists only the files directly in dir, not those in its subdirectories. Failures are logged
     * and the method returns normally.
     */
    private void visitLabelFilesinDir(final String label, String dir, final P4Visitor.LabeledFileVisitor visitor) throws P4ClientException {
        List<String> command = P4CliUtils.tokenizeCommand("files");
        command.add(dir + "/*@" + label);
        String status = exec.executeZTagCommand(command, "depotFile", new P4ZTagProcessor() {
            public void processGroup(Map<String, String> fileInfo) {
                P4FileSpec fileSpec = new P4FileSpec(fileInfo.get("depotFile"), Integer.parseInt(fileInfo.get("rev")));
                visitor.visit(label, fileSpec);
            }
        });

        if (status != null) {
            Logs.APP_LOG.warn("[" + repoInfo.getRepositoryDescriptor() + "] Unable to get list of files labeled with \"" + label + "\" in dir " + dir + ", due to status = " + status);
        }
    }

    /**
     * Prints file specs in batches, one spec per line in their toString form, joined with the line
     * separator and passed as command input. A batch runs once it holds one more than maxPrint
     * specs (101 with the default), and any remainder is printed after the loop.
     */
    public void streamMultipleContent(Set<P4FileSpec> fileSpecs, P4Visitor.ProcessOutputVisitor visitor) throws P4ClientException {
        Set<P4FileSpec> specList = new HashSet<P4FileSpec>(fileSpecs);
        int numPaths = 0;
        StringBuilder printArgs = new StringBuilder();
        for (P4FileSpec fileSpec : specList) {
            if (printArgs.length() != 0) {
                printArgs.append(separator);
            }
            printArgs.append(fileSpec);
            numPaths++;

            if (numPaths > maxPrint) {
                execMultiPrint(printArgs, visitor);
                printArgs.setLength(0);
                numPaths = 0;
            }
        }
        String status = null;
        if (numPaths != 0) {
            status = execMultiPrint(printArgs, visitor);
        }
        if (status != null) {
            throw new P4ClientException(status);
        }

    }

    /**
     * For empty input, nothing runs and null is returned, so callers can pass a builder that has
     * just been flushed.
     */
    private String execMultiPrint(StringBuilder printArgs, P4Visitor.ProcessOutputVisitor visitor) throws P4ClientException {
        String exitStatus = null;
        if (printArgs.length() != 0) {
            exitStatus = exec.executeAndStream(P4CliUtils.tokenizeCommand("print"), printArgs.toString(), visitor);
        }
        return exitStatus;
    }

    public int getMaxPrintBytes() {
        return maxPrintBytes;
    }

    public void cancel() {
        exec.cancel();
    }

    public void setRepoStatus(RepositoryStatus repoStatus) {
        this.repoStatus = repoStatus;
    }
}
