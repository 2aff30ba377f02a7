/*
 * Writes patch text in unified-diff form to a Writer for files held in a revision cache, shaping
 * headers and labels like CVS or Subversion output depending on the repository type. sendAddedFile
 * and sendFileDiff load a file history, look up revisions, and then choose among a whole-file add
 * or delete, a binary notice, an explanatory message or a hunk-by-hunk diff. Each pushes a thread
 * Disposer that owns temporary files and line readers, and pops it in finally. The private helpers
 * share the PatchOptions in mOpts for context size, keyword mode, absent-file handling and line
 * comparison. A history that fails to load is reported as a "FishEye:" line in the output instead
 * of being thrown.
 */
package com.evbevex.fisheye.web.rdiff;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.cache.RevisionContentsUtil;
import com.evbevex.fisheye.cvsrep.cache.CachedCvsRepository;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.diff.LineComparator;
import com.evbevex.fisheye.diff.Section;
import com.evbevex.fisheye.io.IndexedLineReader;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.util.DateHelper;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.util.StringUtil;
import com.evbevex.fisheye.web.FileDiffExplorer;
import com.evbevex.fisheye.web.ViewFileAction;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PatchPrinter {
    /**
     * Settings that control both the diff computation and the options echoed on each header's diff
     * line.
     */
    public static class PatchOptions {
        public int linesOfContext =3;
        public String kOpt = null;
        public boolean absentAsEmpty = false;
        public LineComparator ignore = null;

        /**
         * Builds the flag string; for example, kOpt "kv" with absentAsEmpty set gives "-u -k kv
         * -N". The trim drops the trailing space left by the last flag.
         */
        public String toDiffOptsString() {
            StringBuffer s = new StringBuffer();
            s.append("-u ");
            if (kOpt!=null)
                s.append("-k ").append(kOpt).append(" ");
            if (absentAsEmpty)
                s.append("-N ");
            if (ignore!=null)
                s.append("-").append(ignore.toDiffOptsString()).append(" ");

            return s.toString().trim();
        }
    }

    /**
     * Indexed by the one-based month component minus one when the CVS date label is formatted.
     */
    private static String[] RFC822_MONTH_NAMES = new String[] {
        "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    private static final String MSG_PREFIX = "FishEye";

    /**
     * setOpts stores the caller's object itself, so later changes to it affect subsequent output.
     */
    private PatchOptions mOpts = new PatchOptions();

    private final RevisionCache mCRep;

    private final Writer out;

    public PatchPrinter(RevisionCache CRep, Writer out) {
        mCRep = CRep;
        this.out = out;
    }

    public PatchOptions getOpts() {
        return mOpts;
    }

    public void setOpts(PatchOptions opts) {
        mOpts = opts;
    }

    /**
     * The revision string is looked up directly, without the tag resolution that sendFileDiff
     * applies; an unknown revision produces a message line instead of a diff.
     */
    public void sendAddedFile(Path path, String rs2)
            throws IOException, DbException {
        Disposer disposer = Disposer.pushThreadInstance();
        try {
            FileHistory hist;
            try {
                hist = mCRep.getFileHistory(path);
            } catch (DbException e) {
                Logs.APP_LOG.warn("problem sending diff, skipping", e);
                out.write(MSG_PREFIX + ": error with file: " + e.getMessage() + "\n");
                return;
            }

            FileRevision rev2 = hist.getRevision(rs2);
            if (rev2 == null) {
                out.write(MSG_PREFIX + ": no such revision " + rs2 + " for file " + path + "\n");
                return;
            }

            // Binary content is never printed; only the header and a fixed notice are written.
            if (hist.isBinary()) {
                writeDiffHeader(hist, null, rev2);
                out.write("Binary files differ\n");
                return;
            }

            writeDiffHeader(hist, null, rev2);
            writeWholeFile(disposer, true, rev2);
        } finally {
            Disposer.popThreadInstance();
        }
    }

    /**
     * Both revision strings go through resolveRevisionFromString, so tags as well as revision
     * numbers can be given.
     */
    public void sendFileDiff(Path path, String rs1, String rs2)
            throws IOException, DbException {
        Disposer disposer = Disposer.pushThreadInstance();
        try {
            FileHistory hist;
            try {
                hist = mCRep.getFullFileHistory(path);
            } catch (DbException e) {
                Logs.APP_LOG.warn("problem sending diff, skipping", e);
                out.write(MSG_PREFIX + ": error with file: " + e.getMessage() + "\n");
                return;
            }

            FileRevision rev1 = hist.getRevision(hist.resolveRevisionFromString(path, rs1));
            FileRevision rev2 = hist.getRevision(hist.resolveRevisionFromString(path, rs2));

            // A dead revision counts as absent, just like one that does not exist.
            boolean r1IsMissing = (rev1 == null || rev1.isDead());
            boolean r2IsMissing = (rev2 == null || rev2.isDead());
            // Nothing exists on either side, so nothing is written at all.
            if (r1IsMissing && r2IsMissing) {
                return;
            }

            // This is checked before the missing-side branches, so a binary file with a missing
            // side goes to writeBinaryDiff, which treats a null revision as a difference.
            if (hist.isBinary()) {
                writeBinaryDiff(disposer, hist, rev1, rev2);
                return;
            }

            // a missing side is shown as a whole-file add or delete only when the absent-as-empty flag is set
            if (r1IsMissing) {
                if (mOpts.absentAsEmpty) {
                    writeDiffHeader(hist, null, rev2);
                    writeWholeFile(disposer, true, rev2);
                } else {
                    writeIsDeadMsg(rs1, rev1, path);
                }
                return;
            }

            if (r2IsMissing) {
                if (mOpts.absentAsEmpty) {
                    writeDiffHeader(hist, rev1, null);
                    writeWholeFile(disposer, false, rev1);
                } else {
                    writeIsDeadMsg(rs2, rev2, path);
                }
                return;
            }

            // Only return diff if revision numbers are actually changing
            if (rev1.getRevision().equals(rev2.getRevision())) {
                return;
            }

            // With no ignore option, lines are compared with the IDENTICAL comparator.
            LineComparator ignore = (mOpts.ignore == null) ? LineComparator.IDENTICAL : mOpts.ignore;

            FileDiffExplorer diffs =
                    ViewFileAction.diffRevisions(disposer, mCRep, rev1, rev2, ignore, mOpts.kOpt, false, false);
            writeDiff(hist, rev1, rev2, diffs);
        } finally {
            Disposer.popThreadInstance();
        }
    }

    /**
     * A null revision means the tag does not name a revision of this file; otherwise the revision
     * exists but is dead, and the message points to the -N flag.
     */
    private void writeIsDeadMsg(String rs1, FileRevision rev, Path path) throws IOException {
        if (rev==null) {
            out.write(MSG_PREFIX + ": tag " + rs1 + " is not in file " + path + "\n");
        } else {
            out.write(MSG_PREFIX + ": Tag " + rs1 + " refers to a dead (removed) revision in file `" + path + "'.\n");
            out.write(MSG_PREFIX + ": No comparison available.  Pass `N' to diff?\n");
        }
    }


    private void writeBinaryDiff(Disposer disposer, FileHistory hist, FileRevision rev1, FileRevision rev2)
            throws IOException, DbException {
        // The files count as identical only when both revisions exist and the binary comparison
        // finds no difference.
        boolean identical = (rev1 == null || rev2 == null) ? false :
                !ViewFileAction.diffBinaryRevisions(disposer, mCRep, rev1.getRevInfoKey(), rev2.getRevInfoKey());
        if (identical) {
            return;
        }

        writeDiffHeader(hist, rev1, rev2);
        out.write("Binary files differ\n");
    }

    /**
     * Groups the explorer's sections into hunks. A new hunk starts at each section marked as
     * skipping the lines before it, and the from and to sizes in the "@@" line are the summed
     * lengths of that hunk's sections.
     */
    private void writeDiff(FileHistory hist, FileRevision rev1, FileRevision rev2, FileDiffExplorer diffs) throws IOException {
        if (diffs.isIdentical()) {
            return;
        }

        writeDiffHeader(hist, rev1, rev2);
        diffs.setContextLines(mOpts.linesOfContext);
        List sections = diffs.getSections();

        ArrayList<Section> hunk = new ArrayList<Section>();
        Iterator i = sections.iterator();
        // nextFirst carries the section that ended one hunk over as the first section of the next;
        // the loop stops once no such section is left.
        Section nextFirst = (i.hasNext()) ? (Section) i.next() : null;
        while (nextFirst != null) {
            hunk.clear();
            Section first = nextFirst;
            nextFirst = null;
            int size1 = first.getFromLength();
            int size2 = first.getToLength();
            hunk.add(first);
            while (i.hasNext()) {
                Section next = (Section) i.next();
                if (next.isSkippedPrevious()) {
                    nextFirst = next;
                    break;
                }
                hunk.add(next);
                size1 += next.getFromLength();
                size2 += next.getToLength();
            }

            // Section starts are zero-based, so one is added; for example, a from-start of 9 with
            // summed length 8 gives "-10,8".
            out.write("@@ -" + rangeString(first.getFromStart() + 1, size1) +
                    " +" + rangeString(first.getToStart() + 1, size2) + " @@\n");

            for (Section s : hunk) {
                if (s.isCommonSubsequence()) {
                    writeLines(" ", diffs.getLines1(), s.getFromStart(), s.getFromLength(), s.fromHasTrailingEOL(diffs.getLines1()));
                }
                else {
                    Hunk h = s.getHunk();
                    if (h.isDelete() || h.isChange()) {
                        writeLines("-", diffs.getLines1(), s.getFromStart(), s.getFromLength(), s.fromHasTrailingEOL(diffs.getLines1()));
                    }
                    if (h.isAdd() || h.isChange()) {
                        writeLines("+", diffs.getLines2(), s.getToStart(), s.getToLength(), s.toHasTrailingEOL(diffs.getLines2()));
                    }
                }
            }
        }
    }


    /**
     * Formats one side of a hunk range: length 0 at start 5 gives "4,0", length 1 gives "5", and
     * length 3 gives "5,3".
     */
    private String rangeString(int start, int len) {
        if (len == 0) {
            return (start - 1) + ",0";
        } else if (len > 1) {
            return start + "," + len;
        } else {
            return Integer.toString(start);
        }
    }

    /**
     * Header order is the Index line, a separator, the RCS file line for CVS only, then the diff
     * command line; revision flags appear only when both revisions exist, and the ---/+++ labels
     * only for text files.
     */
    private void writeDiffHeader(FileHistory hist, FileRevision rev1, FileRevision rev2)
            throws IOException {
        Path path = hist.getPath();

        String indexPath = getIndexPath(hist,rev1,rev2);
        out.write("Index: " + indexPath + "\n");
        out.write("===================================================================\n");

        // The cast depends on a repository of type "cvs" being a CachedCvsRepository.
        if (mCRep.getRepositoryType().equals("cvs")) {
            CachedCvsRepository cvsrep = (CachedCvsRepository) mCRep;
            out.write("RCS file: " + cvsrep.getFilesystemFileForPath(path) + "\n");
        }

        boolean r1Null = rev1 == null;
        boolean r2Null = rev2 == null;
        out.write("diff " + mOpts.toDiffOptsString());
        if (!r1Null && !r2Null) {
            out.write(" -r" + rev1.getRevision() + " -r" + rev2.getRevision());
        }
        out.write("\n");
        if (!hist.isBinary()) {
            out.write("--- " + formatDiffLabel(indexPath, rev1, rev2) + "\n");
            out.write("+++ " + formatDiffLabel(indexPath, rev2, rev1) + "\n");
        }
    }

    /**
     * Outside CVS, the path joins the parent directory of rev2's path with the file name of rev1's
     * path. When only one revision exists, both parts come from it, and if either path is still
     * null both fall back to the history path. For example, rev1 at /a/x.txt and rev2 at /b/y.txt
     * give /b/x.txt.
     */
    private String getIndexPath(FileHistory hist, FileRevision rev1, FileRevision rev2) throws IOException {
        // rev1 and rev2 can be null, or have null path

        if (mCRep.getRepositoryType().equals("cvs")) return hist.getPath().toString();

        // in Svn, we use the path as of when rev1/2 was updated
        Path path1 = null;
        Path path2 = null;
        if (rev1 != null) {
            path1 = rev1.getPath();
            path2 = rev1.getPath();
        }
        if (rev2 != null) {
            path2 = rev2.getPath();
            if (path1 == null) path1 = rev2.getPath();
        }

        if (path1 == null || path2 == null) {
            path1 =  hist.getPath();
            path2 =  hist.getPath();
        }
        Path comboPath = new Path(path2.getParent(), path1.getName());
        return comboPath.toString();
    }

    /**
     * Extracts the revision text into a temporary file that the disposer deletes. The whole file
     * is scanned first so the line count is known for the header: 5 lines give "@@ -0,0 +1,5 @@"
     * when adding, and 1 line gives "+1" with no count.
     */
    private void writeWholeFile(Disposer disposer, boolean adding, FileRevision rev1) throws IOException, DbException {
        File file = File.createTempFile("fisheye", null);
        disposer.deleteFileOnDispose(file);
        IndexedLineReader lineReader = RevisionContentsUtil.getUnicodeTextRevision(mCRep, rev1, file, mOpts.kOpt, null);
        disposer.add(lineReader);
        lineReader.scanRestOfFile();
        // The reader is at the end after scanning, so it is rewound to the first line before the
        // content is copied.
        lineReader.seekLine(0);

        String line;
        int nlines = lineReader.getTotalLines();
        
        String prefix;
        if (adding) {
            prefix = "+";
            out.write("@@ -0,0 +1");
            if (nlines > 1) out.write("," + nlines);
            out.write(" @@\n");
        } else {
            prefix = "-";
            out.write("@@ -1");
            if (nlines > 1) out.write("," + nlines);
            out.write(" +0,0 @@\n");
        }

        // Nothing is written between lines beyond the prefix, so any line breaks come from the
        // reader's text.
        while (null!=(line = lineReader.readline())) {
            out.write(prefix);
            out.write(line);
        }
        if (!lineReader.isEolTerminated()) {
            out.write("\n\\ No newline at end of file\n");
        }
    }

    /**
     * Seeks before every line because sections refer to arbitrary positions in the shared reader.
     * The missing-newline marker follows the run only when the caller reports no trailing EOL.
     */
    private void writeLines(String prefix, IndexedLineReader lines, int start, int length, boolean hasEol)
            throws IOException {
        for (int l=start; l< start + length; l++) {
            out.write(prefix);
            lines.seekLine(l);
            out.write(lines.readline());
        }
        if (!hasEol) {
            out.write("\n\\ No newline at end of file\n");
        }
    }

    /**
     * The same revision pair is passed in swapped order for the "+++" label, so each side's label
     * can mention the other side's location.
     */
    private String formatDiffLabel(String rpath, FileRevision rev, FileRevision otherRev) {
        if (mCRep.getRepositoryType().equals("cvs"))
            return formatCVSDiffLabel(rpath, rev);
        return formatSvnDiffLabel(rpath,rev,otherRev);
    }

    /**
     * A missing revision is labelled revision 0. When the other side exists, the label adds
     * "(.../relative)", where relative is rev's path relative to the other path's parent, with
     * leading ".." components removed when that relative path climbs above it.
     */
    private String formatSvnDiffLabel(String rpath, FileRevision rev, FileRevision otherRev) {
        StringBuffer s = new StringBuffer();
        if (rev == null) {
            s.append(rpath);
            s.append("\t(revision 0)");
        } else {
            DateHelper.timeToComponents(rev.getDate());
            s.append(rpath).append('\t');
            if (otherRev != null) {
                s.append("(.../");
                
                Path path = rev.getPath();
                Path otherPath = otherRev.getPath();
                Path relativePath = path.getRelativePath(otherPath.getParent(),mCRep.isCaseSensitive());
                if (relativePath.isAbove()) {
                    List<String> components = new ArrayList<String>(Arrays.asList(relativePath.getComponents()));
                    while(components.get(0).equals(".."))components.remove(0);
                    relativePath = new Path(components);
                }

                s.append(relativePath);
                s.append(")\t");
            }
            s.append("(revision ");
            s.append(rev.getRevision());
            s.append(')');
        }
        return s.toString();
    }
    
    /**
     * A missing revision gets a /dev/null label with an epoch time. Otherwise the date components
     * are written as day, month name, year and zero-padded hours, minutes and seconds; for
     * example, 7 March 2004 at 09:05:02 gives "7 Mar 2004 09:05:02 -0000", followed by a tab and
     * the revision.
     */
    private String formatCVSDiffLabel(String rpath, FileRevision rev) {
        if (rev == null) {
            return "/dev/null\t1 Jan 1970 00:00:00 -0000";
        }
        int[] time = DateHelper.timeToComponents(rev.getDate());
        StringBuffer s = new StringBuffer();
        s.append(rpath).append('\t');
        StringUtil.pad(s, time[2], 1);
        s.append(' ');
        s.append(RFC822_MONTH_NAMES[time[1] - 1]);
        s.append(' ');
        StringUtil.pad(s, time[0], 1);
        s.append(' ');
        StringUtil.pad(s, time[3], 2);
        s.append(':');
        StringUtil.pad(s, time[4], 2);
        s.append(':');
        StringUtil.pad(s, time[5], 2);
        s.append(" -0000");
        s.append('\t').append(rev.getRevision());
        return s.toString();
    }
}
