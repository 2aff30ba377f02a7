/*
 * Reads a Subversion filesystem dump revision by revision, turns each revision that touches the
 * configured repository into a change set for the scanner, then serves file text and encodings
 * from the same dump while the scanner indexes content. readRevision and readNode store only byte
 * offsets and lengths in RevisionInfo and PathInfo, so properties and text are re-read from the
 * file on demand. processRevision and content export both seek the shared dumpFile cursor, so
 * readDump restores the parse position after each revision. The revisions map must stay filled
 * until indexing ends.
 */
package com.evbevex.fisheye.svn.dump;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.diff.Diff;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.diff.HunkList;
import com.evbevex.fisheye.diff.LineComparator;
import com.evbevex.fisheye.diff.TextFileDiffSequences;
import com.evbevex.fisheye.io.BufferedRandomAccessInputStream;
import com.evbevex.fisheye.io.IndexedLineReader;
import com.evbevex.fisheye.io.RandomAccessView;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.svn.SvnCache;
import com.evbevex.fisheye.svn.SvnContentProvider;
import com.evbevex.fisheye.svn.SvnRepositoryScanner;
import com.evbevex.fisheye.svn.db.SvnRevInfo;
import com.evbevex.fisheye.svn.diff.ChangeInfo;
import com.evbevex.fisheye.svn.diff.MessageInfo;
import com.evbevex.fisheye.svn.util.ChangePathUtil;
import com.evbevex.fisheye.util.ISO8601DateHelper;
import com.evbevex.fisheye.util.LineCountingOutputStream;
import com.evbevex.fisheye.util.Timer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.tigris.subversion.javahl.ChangePath;
import org.tigris.subversion.javahl.JavaHLFactory;
import org.tigris.subversion.javahl.LogMessage;

// responsible for loading the svnfs dump and parsing its contents
public class DumpReader implements SvnContentProvider {

    private String dumpLocation;
    /**
     * Main cursor over the dump. Parsing, property reads, the current side of each diff and
     * content export all seek it, so almost any call can move the parse position.
     */
    private BufferedRandomAccessInputStream dumpFile;
    /**
     * Second cursor on the same file, which gives the earlier text in a diff a file pointer of its
     * own, apart from dumpFile.
     */
    private BufferedRandomAccessInputStream dumpFileView;
    /**
     * Offsets of every revision read in this run, keyed by revision number. getRevisionPaths looks
     * revisions up here, so a revision can only be re-parsed after readRevision has stored it.
     */
    private SortedMap<Long, RevisionInfo> revisions = new TreeMap<Long, RevisionInfo>();
    /**
     * Position before the most recent readNonBlankLine, including any blank lines it skipped.
     * readNode seeks back here to give up a header line that starts the next record.
     */
    private long lastLinePos = 0;

    /**
     * Header names are matched as line prefixes, and readStringHeader takes the value after an
     * optional colon.
     */
    private static final String SVN_VERSION_HEADER = "SVN-fs-dump-format-version";
    private static final String UUID_HEADER = "UUID";
    private static final String REVISION_HEADER = "Revision-number";
    private static final String PROP_CONTENT_LEN_HEADER = "Prop-content-length";
    private static final String CONTENT_LEN_HEADER = "Content-length";
    public static final String PROPS_END_MARKER = "PROPS-END";
    /**
     * Starts each node record. getRevisionPaths keeps reading nodes while the next non-blank line
     * begins with this name and a colon.
     */
    public static final String NODE_PATH_HEADER = "Node-path";
    /**
     * Supplies the mapping between dump paths and local paths, and each path's revision history,
     * which is used to find earlier versions of a file.
     */
    private SvnCache cache;
    private SvnRepositoryScanner scanner;

    public DumpReader(SvnRepositoryScanner svnRepositoryScanner) {
        this.scanner = svnRepositoryScanner;
        cache = (SvnCache) svnRepositoryScanner.getCache();
    }

    /**
     * Opens the dump twice with 512-byte buffers and reads the version header. It then loops over
     * revision records until end of file; each record must start with a Revision-number line, or
     * an IOException is thrown. When there are no revision records, firstRev and lastRev stay -1
     * and are passed as such to runUpdatePhase.
     */
    public void readDump(File inputFile) throws IOException, DbException, RepositoryClientException {
        dumpLocation = inputFile.getAbsolutePath();
        RandomAccessFile raFile = new RandomAccessFile(inputFile, "r");
        dumpFile = new BufferedRandomAccessInputStream(inputFile, raFile, 512);
        RandomAccessFile raViewFile = new RandomAccessFile(inputFile, "r");
        dumpFileView = new BufferedRandomAccessInputStream(inputFile, raViewFile, 512);
        long version = readVersion();
        // Format versions above 1 carry a UUID header after the version line.
        if (version > 1) {
            readUUID();
        }

        long firstRev = -1;
        long lastRev = -1;
        boolean createRoot = true;

        String line;

        while ((line = readNonBlankLine()) != null) {
            lastRev = readLongHeader(REVISION_HEADER, line);
            if (firstRev == -1) {
                firstRev = lastRev;
            }
            Logs.APP_LOG.info("Reading revision " + lastRev);
            Map<String, PathInfo> revPaths = readRevision(lastRev);
            // readRevision leaves the pointer just after this revision's last node, where the next
            // record starts. processRevision seeks elsewhere to read properties and earlier
            // revisions, so this position is restored below.
            long fp = dumpFile.getFilePointer();
            Timer timer = new Timer("Processing revision " + lastRev);
            processRevision(lastRev, revPaths, createRoot);
            createRoot = false;
            timer.end();
            dumpFile.seek(fp);
        }
        Logs.APP_LOG.info("Updating indexes");
        runUpdatePhase(firstRev, lastRev);
        // Cleared only after indexing, because exportContent and getTextEncoding look revisions up
        // in this map while the scanner indexes content.
        revisions.clear();
        dumpFile.close();
        dumpFileView.close();
        lastLinePos = 0;
        scanner.getStatus().reset();
    }

    /**
     * Skips lines that are empty or whitespace only, and returns null at end of file. lastLinePos
     * is taken before the skipped lines, so seeking back to it rereads them as well.
     */
    private String readNonBlankLine() throws IOException {
        lastLinePos = dumpFile.getFilePointer();
        String line;
        do {
            line = dumpFile.readLine();
        } while (line != null && line.trim().length() == 0);
        return line;
    }

    private String peekNonBlankLine() throws IOException {
        long current = dumpFile.getFilePointer();
        String result = readNonBlankLine();
        dumpFile.seek(current);
        return result;
    }

    /**
     * Returns without creating a change set when no node path of the revision maps into the
     * repository, which includes revisions with no nodes. Otherwise it converts every node, in
     * dump order, to a JavaHL change path and computes diff info for the paths ChangePathUtil
     * selects. It then reads the log message, date and author from the revision properties and
     * hands the resulting log message to the scanner.
     */
    private void processRevision(long revNumber, Map<String, PathInfo> paths, boolean createRoot)
        throws DbException, IOException, RepositoryClientException {
        boolean hasPath = false;
        for (String path : paths.keySet()) {
            Path localPath = getLocalPath(path, revNumber);
            if (cache.getRepositoryInfo().isPathInRepo(localPath)) {
                hasPath = true;
                break;
            }
        }
        if (!hasPath) {
            return;
        }
        char action;
        ChangePath[] changePaths = new ChangePath[paths.size()];
        int index = 0;
        Map<Path, ChangeInfo> changeInfos = new HashMap();
        for (String path : paths.keySet()) {
            PathInfo pathInfo = paths.get(path);
            // Dump node actions map to log action letters: add→A, change→M, delete→D, replace→R.
            // Any other value aborts the whole dump read.
            if (pathInfo.getAction().equals("add")) {
                action = 'A';
            } else if (pathInfo.getAction().equals("change")) {
                action = 'M';
            } else if (pathInfo.getAction().equals("delete")) {
                action = 'D';
            } else if (pathInfo.getAction().equals("replace")) {
                action = 'R';
            } else {
                throw new IOException(formatExceptionMessage("Unknown action: " + pathInfo.getAction()));
            }
            // as the log gives them, from the root ("/trunk/a.txt"); the dump writes "trunk/a.txt"
            changePaths[index++] = JavaHLFactory.createChangePath("/" + path,
                pathInfo.getCopyFromRev(),
                pathInfo.getCopyFromPath() == null ? null : "/" + pathInfo.getCopyFromPath(),
                action
            );
        }
        List<ChangePath> requiredDiffs = ChangePathUtil.getRequiredDiffs(cache.getRepositoryInfo(), changePaths, revNumber);

        for (ChangePath changePath : requiredDiffs) {
            // Strips the slash added above to get back the dump's node-path key, so "/trunk/a.txt"
            // becomes "trunk/a.txt".
            PathInfo pathInfo = paths.get(changePath.getPath().substring(1));
            ChangeInfo changeInfo = getDiffInfo(pathInfo, revNumber);
            // getDiffInfo returns null for anything but a file, so directories get no change info.
            if (changeInfo != null) {
                Path relativePath = getLocalPath(changePath.getPath(), revNumber);
                changeInfo.setFileDiff(true);
                changeInfos.put(relativePath, changeInfo);
            }
        }

        RevisionInfo revInfo = revisions.get(revNumber);
        Map<String, byte[]> properties = readProps(revInfo.getPropContentOffset(), revInfo.getPropContentLength());
        String message = null;
        if (properties.containsKey("svn:log")) {
            message = new String(properties.get("svn:log"));
        }
        // The current time is used when svn:date is missing or fails to parse. A parse failure is
        // only logged and does not stop the revision.
        Date revDate = new Date();
        if (properties.containsKey("svn:date")) {
            String dateString = new String(properties.get("svn:date"));
            try {
                revDate = ISO8601DateHelper.parse(dateString);
            }
            catch (ISO8601DateHelper.InvalidDateException e) {
                Logs.APP_LOG.error("Error parsing revision date", e);
            }
        }
        String author = null;
        if (properties.containsKey("svn:author")) {
            author = new String(properties.get("svn:author"));
        }

        LogMessage logMessage = JavaHLFactory.createLogMessage(
            message,
            revDate,
            revInfo.getRevNumber(),
            author,
            changePaths);
        MessageInfo messageInfo = new MessageInfo(cache.getRepositoryInfo(), logMessage);
        messageInfo.addChangeInfoMap(changeInfos);
        scanner.createChangeSet(logMessage, messageInfo);
    }

    /**
     * Indexes metadata for the whole range first, then content. During content indexing the
     * scanner reads file text and encodings back through this reader.
     */
    private void runUpdatePhase(long firstRev, long lastRev) throws IOException, RepositoryClientException, DbException {
        scanner.indexMetadata(firstRev, lastRev);
        // content is read back from the dump through exportContent while indexing
        scanner.setContentProvider(this);
        scanner.indexContent(firstRev, lastRev);
        // Reset before readDump closes the dump files and clears revisions, both of which
        // exportContent and getTextEncoding depend on.
        scanner.setContentProvider(null);
    }

    /**
     * Computes line counts, hunks and property changes for one file node against its latest
     * earlier revision in the cache. When there is no earlier revision, or that revision is dead,
     * the node is treated as a new file. The earlier text is found through getSourcePathInfo,
     * which follows copy history back to the node that actually holds the bytes.
     */
    private ChangeInfo getDiffInfo(final PathInfo pathInfo, long rev) throws IOException, DbException {
        if (!pathInfo.getType().equals("file")) {
            return null;
        }
        Timer timer = new Timer("Getting Diff Info for " + pathInfo);
        String path = pathInfo.getPath();
        Path localPath = getLocalPath(path, rev);

        // get latest revision for path before this one
        SvnRevInfo latestRevision = cache.getLatestRevisionUpto(localPath, pathInfo.getRevisionNumber() - 1);
        final ChangeInfo changeInfo = new ChangeInfo();
        long currentOffset = pathInfo.getTextContentOffset();
        long currentLength = pathInfo.getTextContentLength();
        // if there's an earlier revision that isn't dead
        if (latestRevision != null && !latestRevision.isDead()) {
            long previousRevNumber = latestRevision.getSvnRevision();
            PathInfo previousPathInfo = getSourcePathInfo(path, previousRevNumber);
            Map<String, byte[]> currentProps = readProps(pathInfo.getPropContentOffset(), pathInfo.getPropContentLength());
            Map<String, byte[]> previousProps = readProps(previousPathInfo.getPropContentOffset(), previousPathInfo.getPropContentLength());
            addUpdatedProps(changeInfo, previousProps, currentProps);
            long previousOffset = previousPathInfo.getTextContentOffset();
            long previousLength = previousPathInfo.getTextContentLength();
            // A change node with no text length and no text MD5 carries no new text. The earlier
            // text is therefore used on both sides, the diff finds no changed lines, and only
            // property changes are recorded.
            if (currentLength == 0 && pathInfo.getTextContentMD5() == null && pathInfo.getAction().equals("change")) {
                currentOffset = previousOffset;
                currentLength = previousLength;
            }
            RandomAccessView currentView = new RandomAccessView(dumpFile, currentOffset, currentLength);
            RandomAccessView previousView = new RandomAccessView(dumpFileView, previousOffset, previousLength);
            IndexedLineReader currentReader = new IndexedLineReader(currentView);
            IndexedLineReader previousReader = new IndexedLineReader(previousView);
            {
                byte[] mimeType = currentProps.get("svn:mime-type");
                // The binary check uses only the current node's svn:mime-type. Binary files get
                // property changes but no line counts or hunks.
                if (!ChangePathUtil.isBinaryMimeType(mimeType == null ? null : new String(mimeType))) {
                    HunkList hunks = Diff.diff(new TextFileDiffSequences(previousReader, currentReader, LineComparator.IDENTICAL));
                    hunks.visit(new HunkList.Visitor() {
                        public void common(int fromStart, int toStart, int lenx, int leny, boolean skipPrevious) {
                        }

                        // Each callback adds the hunk's target line count as added lines and its
                        // source line count as removed lines; for example, a hunk replacing 3
                        // lines with 5 adds 5 and removes 3.
                        public void change(Hunk hunk) {
                            changeInfo.incAdded(hunk.getToCount());
                            changeInfo.incRemoved(hunk.getFromCount());
                            changeInfo.addHunk(hunk);
                        }

                        public void add(Hunk hunk) {
                            changeInfo.incAdded(hunk.getToCount());
                            changeInfo.incRemoved(hunk.getFromCount());
                            changeInfo.addHunk(hunk);
                        }

                        public void delete(Hunk hunk) {
                            changeInfo.incAdded(hunk.getToCount());
                            changeInfo.incRemoved(hunk.getFromCount());
                            changeInfo.addHunk(hunk);
                        }
                    });
                }
            }
        } else {
            // new file so just get props
            Map<String, byte[]> props = readProps(pathInfo.getPropContentOffset(), pathInfo.getPropContentLength());
            for (Map.Entry<String, byte[]> entry : props.entrySet()) {
                String propName = entry.getKey();
                byte[] propValue = entry.getValue();
                changeInfo.updateProperty(propName, new String(propValue));
            }
            {
                String mimeType = changeInfo.getUpdatedProperties().get("svn:mime-type");
                if (!ChangePathUtil.isBinaryMimeType(mimeType)) {
                    LineCountingOutputStream lcos = new LineCountingOutputStream();
                    // Streams the text only to count its lines; the length is narrowed to int for
                    // streamContent.
                    dumpFile.streamContent(currentOffset, (int) currentLength, 512, lcos);
                    changeInfo.incAdded(lcos.getLineCount());
                    changeInfo.addHunk(new Hunk(0, 1, 0, lcos.getLineCount()));
                }
            }
        }
        timer.end();
        return changeInfo;
    }

    /**
     * Compares the two property maps by their values, decoded with the platform charset. A
     * property that is new or whose value differs is recorded as updated, one present before but
     * absent now is recorded as removed, and unchanged ones are not recorded. For example,
     * previous {svn:eol-style=native, svn:keywords=Id} and current {svn:eol-style=LF} give an
     * update of svn:eol-style to LF and a removal of svn:keywords.
     */
    private void addUpdatedProps(ChangeInfo changeInfo, Map<String, byte[]> previousProps, Map<String, byte[]> currentProps) {
        for (Map.Entry<String, byte[]> entry : currentProps.entrySet()) {
            String propName = entry.getKey();
            byte[] propValue = entry.getValue();
            String propValueStr = new String(propValue);
            if (!previousProps.containsKey(propName)) {
                changeInfo.updateProperty(propName, propValueStr);
            } else {
                byte[] oldValue = previousProps.get(propName);
                String oldValueStr = new String(oldValue);
                if (!oldValueStr.equals(propValueStr)) {
                    changeInfo.updateProperty(propName, propValueStr);
                }
            }
        }
        for (String propName : previousProps.keySet()) {
            if (!currentProps.containsKey(propName)) {
                changeInfo.removeProperty(propName);
            }
        }
    }

    /**
     * Finds the dump node holding the text of path@revNumber by walking copy history in the cache,
     * moving to the copy source while one exists. For example, if a.txt's latest revision up to 12
     * was copied from old.txt@5, and old.txt's latest revision up to 5 is 3 with no copy source,
     * it re-parses revision 3 and returns old.txt's node. Throws when any step finds no revision.
     */
    private PathInfo getSourcePathInfo(String path, long revNumber) throws IOException, DbException {
        Path sourcePath = getLocalPath(path, revNumber);
        long sourceRev = revNumber;
        SvnRevInfo revision;
        do {
            revision = cache.getLatestRevisionUpto(sourcePath, sourceRev);
            if (revision == null) {
                String message = "Unable to locate source revision for " + path + "@" + revNumber;
                throw new IOException(formatExceptionMessage(message));
            }
            RevInfoKey sourceKey = revision.getCopySource();
            if (sourceKey == null) {
                sourceRev = -1;
            } else {
                sourceRev = Long.parseLong(sourceKey.getRev());
                sourcePath = sourceKey.getPath();
            }
        } while (sourceRev != -1);
        String repoPath = getRepositoryPath(revision.getPath(), revNumber);
        Map revPaths = getRevisionPaths(revision.getSvnRevision());
        // Re-parsing moves dumpFile to the end of that revision's nodes. The result is null when
        // that revision has no node with this path.
        return (PathInfo) revPaths.get(repoPath);
    }

    /**
     * The long value is narrowed to int with a plain cast.
     */
    private int readIntHeader(String header) throws IOException {
        return (int) readLongHeader(header);
    }

    private int readIntHeader(String header, String line) throws IOException {
        return (int) readLongHeader(header, line);
    }

    /**
     * Parses the value of the next non-blank line as a long; a non-numeric value throws
     * NumberFormatException.
     */
    private long readLongHeader(String header) throws IOException {
        return readLongHeader(header, readNonBlankLine());
    }

    private long readLongHeader(String header, String line) throws IOException {
        return Long.parseLong(readStringHeader(header, line).trim());
    }

    private String readStringHeader(String header) throws IOException {
        return readStringHeader(header, readNonBlankLine());
    }

    /**
     * Requires the line to begin with the header name, and otherwise throws an IOException naming
     * the expected header and the line. A colon right after the name is skipped and the rest is
     * trimmed, so "Content-length: 42" gives "42" and "K 7" read with "K" gives "7".
     */
    private String readStringHeader(String header, String line) throws IOException {
        if (!line.startsWith(header)) {
            String message = "Expected \"" + header + "\" but got \"" + line + "\"";
            throw new IOException(formatExceptionMessage(message));
        }
        int headerLength = header.length();
        if (line.charAt(headerLength) == ':') {
            ++headerLength;
        }
        return line.substring(headerLength).trim();
    }

    private String formatExceptionMessage(String message) {
        return "Dump reading problem in dump " + dumpLocation + ": " + message;
    }

    /**
     * Expects Prop-content-length and then Content-length right after the Revision-number line;
     * the Content-length value is discarded. After consuming the line that ends the header block,
     * it records the property block's start, skips the block and records where node records begin.
     * For example, with Prop-content-length 56 and the block at offset p, node data starts at
     * p+56.
     */
    private Map<String, PathInfo> readRevision(long revNumber) throws IOException {
        RevisionInfo revInfo = new RevisionInfo(revNumber);
        int propContentLength = readIntHeader(PROP_CONTENT_LEN_HEADER);
        readLongHeader(CONTENT_LEN_HEADER);
        dumpFile.readLine();
        revInfo.setPropContentOffset(dumpFile.getFilePointer());
        revInfo.setPropContentLength(propContentLength);
        if (propContentLength != 0) {
            dumpFile.skip(propContentLength);
        }
        revInfo.setPathDataOffset(dumpFile.getFilePointer());
        revisions.put(revNumber, revInfo);
        return getRevisionPaths(revNumber);
    }

    /**
     * Reads node records while the next non-blank line is a Node-path header, stopping at the next
     * Revision-number line or at end of file. Keys keep dump order. A later node with the same
     * path replaces the earlier value but keeps its original position.
     */
    private Map<String, PathInfo> getRevisionPaths(long revNumber) throws IOException {
        RevisionInfo revInfo = revisions.get(revNumber);
        dumpFile.seek(revInfo.getPathDataOffset());

        Map<String, PathInfo> paths = new LinkedHashMap<String, PathInfo>();
        String line = peekNonBlankLine();
        while (line != null && line.startsWith(NODE_PATH_HEADER + ":")) {
            PathInfo pathInfo = readNode(revNumber);
            paths.put(pathInfo.getPath(), pathInfo);
            line = peekNonBlankLine();
        }
        return paths;
    }

    /**
     * Reads header lines of one node until Content-length, or until a Node-path or Revision-number
     * line shows the node has no content block. Unrecognised headers are skipped, and lengths stay
     * 0 when their header is absent.
     */
    private PathInfo readNode(long revision) throws
        IOException {
        PathInfo pathInfo;
        String nodePath = readStringHeader(NODE_PATH_HEADER);
        pathInfo = new PathInfo(revision, nodePath);
        String line;
        while ((line = readNonBlankLine()) != null) {
            if (line.startsWith("Node-kind")) {
                pathInfo.setType(readStringHeader("Node-kind", line));
            } else if (line.startsWith("Node-action")) {
                pathInfo.setAction(readStringHeader("Node-action", line));
            } else if (line.startsWith("Node-copyfrom-rev")) {
                pathInfo.setCopyFromRev(readLongHeader("Node-copyfrom-rev", line));
            } else if (line.startsWith("Node-copyfrom-path")) {
                pathInfo.setCopyFromPath(readStringHeader("Node-copyfrom-path", line));
            } else if (line.startsWith("Text-copy-source-md5")) {
                pathInfo.setCopySourceMD5(readStringHeader("Text-copy-source-md5", line));
            } else if (line.startsWith("Text-content-md5")) {
                pathInfo.setTextContentMD5(readStringHeader("Text-content-md5", line));
            } else if (line.startsWith("Text-content-length")) {
                pathInfo.setTextContentLength(readIntHeader("Text-content-length", line));
            } else if (line.startsWith(PROP_CONTENT_LEN_HEADER)) {
                pathInfo.setPropContentLength(readIntHeader(PROP_CONTENT_LEN_HEADER, line));
            }
            if (line.startsWith(CONTENT_LEN_HEADER)
                || line.startsWith(NODE_PATH_HEADER)
                || line.startsWith(REVISION_HEADER)) {
                break;
            }
        }
        if (line != null) {
            // The line belongs to the next record, so the pointer goes back before it for the
            // caller's peek.
            if (line.startsWith(NODE_PATH_HEADER) || line.startsWith(REVISION_HEADER)) {
                dumpFile.seek(lastLinePos);
            } else {
                readLongHeader(CONTENT_LEN_HEADER, line);
                // Consumes the line that ends the header block, so the property block starts at
                // the next byte.
                dumpFile.readLine();
                pathInfo.setPropContentOffset(dumpFile.getFilePointer());
                if (pathInfo.getPropContentLength() != 0) {
                    dumpFile.skip(pathInfo.getPropContentLength());
                }
                // The text offset is set only when there is text.
                if (pathInfo.getTextContentLength() != 0) {
                    pathInfo.setTextContentOffset(dumpFile.getFilePointer());
                    dumpFile.skip(pathInfo.getTextContentLength());
                    long newFP = dumpFile.getFilePointer();
                    System.out.println("New File Pointer = " + newFP);
                }
            }
        }
        return pathInfo;
    }

    /**
     * Reads a whole property block into memory and parses it as a "K <n>" line followed by n key
     * bytes, then a "V <m>" line followed by m value bytes, repeated until PROPS-END. A zero
     * length returns an empty map without seeking. Keys are decoded with the platform charset,
     * while values stay raw bytes.
     */
    private Map<String, byte[]> readProps(long offset, long length) throws IOException {
        Map<String, byte[]> props = new HashMap<String, byte[]>();
        if (length == 0) {
            return props;
        }
        dumpFile.seek(offset);
        byte[] buffer = new byte[(int) length];
        dumpFile.read(buffer);
        DumpInputStream propStream = new DumpInputStream(new ByteArrayInputStream(buffer));

        String keyMarker = propStream.readNonBlankLine();
        while (!keyMarker.equals(PROPS_END_MARKER)) {
            int keySize = propStream.readIntHeader("K", keyMarker);
            byte[] keyBytes = new byte[keySize];
            propStream.read(keyBytes);
            String key = new String(keyBytes);
            int valueSize = propStream.readIntHeader("V");
            byte[] valueBytes = new byte[valueSize];
            propStream.read(valueBytes);
            props.put(key, valueBytes);
            keyMarker = propStream.readNonBlankLine();
        }
        return props;
    }

    private String readUUID() throws IOException {
        return readStringHeader(UUID_HEADER).trim();
    }

    /**
     * The first non-blank line of the dump must be the format version header.
     */
    private long readVersion() throws IOException {
        return readLongHeader(SVN_VERSION_HEADER);
    }

    /**
     * Writes the dump text of the file at physicalPath@revision into contentFile, resolving copies
     * to the node that holds the bytes. It returns false if streaming fails and true otherwise;
     * errors while resolving the node propagate as exceptions.
     */
    public boolean exportContent(Path physicalPath, File contentFile, long revision) throws IOException, DbException {
        String repoPath = getRepositoryPath(physicalPath, revision);
        FileOutputStream fos = new FileOutputStream(contentFile);
        PathInfo pathInfo = getSourcePathInfo(repoPath, revision);
        try {
            dumpFile.streamContent(pathInfo.getTextContentOffset(), (int) pathInfo.getTextContentLength(), 512, fos);
        } catch (Throwable e) {
            getSourcePathInfo(repoPath, revision);
            e.printStackTrace();
            return false;
        } finally {
            fos.close();
        }
        return true;
    }

    /**
     * Drops the first character of the server path so the result matches the dump's node-path
     * keys, which have no leading slash.
     */
    private String getRepositoryPath(Path physicalPath, long rev) {
        String serverPath = cache.getRepositoryInfo().getServerPath(physicalPath, rev);
        return serverPath.substring(1);
    }

    private Path getLocalPath(String path, long rev) {
        return cache.getRepositoryInfo().getLocalPath(path, rev);
    }

    /**
     * Reads svn:mime-type from the source node's properties and lets the cache pick a charset,
     * passing null when the property is absent. The key's revision must have been read in this
     * run, since its RevisionInfo is looked up in revisions.
     */
    public Charset getTextEncoding(RevInfoKey key) throws IOException, DbException {
        long revNumber = Long.parseLong(key.getRev());
        RevisionInfo revInfo = revisions.get(revNumber);
        // next need to find file info
        String repoPath = getRepositoryPath(key.getPath(), revNumber);
        PathInfo pathInfo = getSourcePathInfo(repoPath, revInfo.getRevNumber());
        Map<String, byte[]> pathProps = readProps(pathInfo.getPropContentOffset(), pathInfo.getPropContentLength());
        String mimeType = null;
        if (pathProps.containsKey("svn:mime-type")) {
            mimeType = new String(pathProps.get("svn:mime-type"));
        }
        return cache.getMimeTypeCharset(mimeType);
    }
}
