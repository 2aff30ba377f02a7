/*
 * Streams a directory of the repository to the client as a zip, gzip-compressed tar or
 * bzip2-compressed tar archive, picked by the "tarball" command parameter. handleRequest checks
 * the tarball configuration, sets the download headers, wraps the response stream and then walks
 * the directory tree depth-first, choosing one revision per file and handing it to a baller
 * (ZipBaller or Tarballer) that writes the entry. The baller must see start, then writeFile for
 * each entry, then done, before the sink is closed. mRep, mMaxFiles and mFileCount are per-request
 * state shared by the traversal methods, and mFileCount stops the walk once the configured file
 * limit is reached.
 */
package com.evbevex.fisheye.web.tarball;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.cvsrep.RCSParser;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.web.BaseAction;
import com.evbevex.fisheye.web.FishEyePathInfo;
import com.evbevex.fisheye.web.WaybackSpec;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.tools.bzip2.CBZip2OutputStream;

/**
 * This action generates a tarball or zip file-content stream, for a given set of files.
 */
public class TarballAction extends BaseAction {
    /**
     * Only hasBallExtension reads these suffixes, so a request path such as ".../src/src.tbz2" is
     * treated as naming the archive of its parent directory.
     */
    private static final String TARBALL_EXTENSIONS[] = {".zip", ".tar.gz", ".tgz", ".tar.bz", ".tbz", ".tar.bz2", ".tbz2"};

    /**
     * Set at the start of each handleRequest and used by the traversal to list files and
     * directories and by the ballers to read contents.
     */
    private RevisionCache mRep;
    /** this is set to 0 for no limit.  Else, limit the files. */
    private int mMaxFiles = 0;
    /**
     * Counts the entries actually written, not the files visited, and is reset to 0 by
     * getMatchingEntries before each walk.
     */
    int mFileCount;

    public long computeLastModified() throws DbException {
        return computeRepositoryLastModified();
    }

    public BaseAction handleRequest() throws ServletException, IOException, DbException {
        parseWaybackSpec();

        FishEyePathInfo pi = getPathInfo();
        RepositoryConfig cfg = pi.getRepository();
        mRep = pi.getEngine().getRevisionCache();
        // the requested path may name the tarball itself; use its parent directory then
        Path path = pi.getLocalPath();
        // With "a/b/b.tgz" the archive covers "a/b". A directory whose own name ends in one of
        // these suffixes is also replaced by its parent.
        if (hasBallExtension(path.getName())) {
            path = path.getParent();
        }

        RepositoryConfig.TarballConfig tbCfg = cfg.getTarballConfig();
        // The exclusion check uses the directory after the archive name is stripped, so it matches
        // the path whose contents are sent.
        boolean isTarballEnabled = tbCfg.isEnabled() && !tbCfg.isExcluded(path);

        if (!isTarballEnabled) {
            throw new ServletException("tarballing disabled");
        }
        // A value of 0 means no limit (see tooManyFiles).
        mMaxFiles = tbCfg.getMaxFileCount();

        try {
            // Any value other than "tgz" or "tbz2", including a missing parameter, falls through
            // to a zip archive.
            final String balltype = pi.getCommandParam("tarball");
            final AbstractBaller baller;
            final OutputStream sink;
            if ("tgz".equals(balltype)) {
                // Headers are set before anything is written to the response stream, because they
                // cannot change once the body has started.
                setResponseHeaders("application/x-gzip", path, "tgz");
                baller = new Tarballer(mRep, path);
                sink = new GZIPOutputStream(getResponse().getOutputStream());                
            } else if ("tbz2".equals(balltype)) {
                setResponseHeaders("application/x-bzip2", path, "tbz2");
                OutputStream rout = getResponse().getOutputStream();
                // bzip requires the "BZ" as first two chars on the wire:
                rout.write('B');
                rout.write('Z');
                sink = new CBZip2OutputStream(rout);
                baller = new Tarballer(mRep, path);
            } else {
                setResponseHeaders("application/zip", path, "zip");
                baller = new ZipBaller(mRep, path);
                sink = getResponse().getOutputStream();
            }
            // The order start, entries, done, close is required so that each baller writes its
            // archive trailer and the compressing stream flushes before the response ends.
            baller.start(sink);
            getMatchingEntries(baller, path);
            baller.done();
            sink.close();
        } catch (IOException e) {
            Logs.APP_LOG.warn("error creating tarball, aborting", e);
            throw new ServletException(e);
        } catch (RCSParser.ParseException e) {
            Logs.APP_LOG.warn("error creating tarball, aborting", e);
            throw new ServletException(e);
        }

        return null;
    }

    private void setResponseHeaders(String contentType, Path path, String ext) {
        HttpServletResponse response = getResponse();
        response.setContentType(contentType);
        String fname = makeTarballFilename(path) + "." + ext;
        response.setHeader("Content-Disposition", "attachment; filename=" + fname);
    }

    /**
     * Keeps only ASCII letters, digits, '-', '_' and '.', cuts the result to 20 characters, and
     * falls back to "tarball" when nothing survives. For example, "my file (v2).c" becomes
     * "myfilev2.c", and a name made only of non-ASCII letters becomes "tarball".
     */
    public static String makeTarballFilename(Path path) {
        String name = path.getName();
        StringBuffer res = new StringBuffer(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c<=127) {
                boolean okay = Character.isLetterOrDigit(c) || c == '-' || c == '_' || c=='.';
                if (okay) res.append(c);
            }
        }
        if (res.length() == 0) return "tarball";
        final int MAX = 20;
        if (res.length() > MAX) res.delete(MAX, res.length());
        return res.toString();
    }

    private void getMatchingEntries(AbstractBaller baller, Path dir) throws IOException, RCSParser.ParseException, DbException {
        mFileCount = 0;
        traverseDir(baller, dir);
    }

    /**
     * The files of a directory are written before its subdirectories are entered, so when the
     * limit is hit, entries nearer the top of the tree are kept.
     */
    private void traverseDir(AbstractBaller baller, Path dir) throws IOException, RCSParser.ParseException, DbException {
        // This entry check makes every remaining subdirectory return at once after truncation. It
        // also logs the warning once more for each of them.
        if (tooManyFiles()) {
            Logs.APP_LOG.warn("tarball truncated, too many files: " + mFileCount);
            return;
        }

        Path[] files = mRep.listFiles(dir);
        for (int i = 0; i < files.length; i++) {
            Path file = files[i];
            if (tooManyFiles()) {
                Logs.APP_LOG.warn("tarball truncated, too many files: " + mFileCount);
                return;
            }
            checkFile(baller, file);
        }

        Path[] dirs = mRep.listDirs(dir);
        for (int i = 0; i < dirs.length; i++) {
            Path subdir = dirs[i];
            traverseDir(baller, subdir);
        }
    }

    /**
     * With mMaxFiles 3, the walk stops as soon as the third entry has been written. Files that
     * yield no entry do not count toward the limit.
     */
    private boolean tooManyFiles() {
        return mMaxFiles > 0 && mFileCount >= mMaxFiles;
    }

    private void checkFile(AbstractBaller baller, Path file) throws IOException, DbException, RCSParser.ParseException {
        FileHistory history = getRepositoryCache().getFileHistory(file);
        // A file without a history is skipped silently and is not counted.
        if (history == null) return;

        BallEntry entry = null;
        if (mWB == null) {
            // use the head revision, unless it is dead
            FileRevision info = history.getRevision(history.getHead());
            // With <symbolic> rules a branch's or tag's file shares its history with trunk's, whose
            // head lives at another path: take the latest revision at this path (the head on the
            // branch), or without one the latest of the history (a tag's holds only the tag's).
            if (info == null || !info.getPath().equals(file)) {
                List<FileRevision> newestFirst = history.getRevisionsSorted();
                info = newestFirst.isEmpty() ? null : newestFirst.get(0);
                for (FileRevision r : newestFirst) {
                    if (r.getPath().equals(file)) {
                        info = r;
                        break;
                    }
                }
            }
            // A dead revision leaves entry null, so a deleted file is left out of the archive
            // instead of being written empty.
            if (info != null && !info.isDead()) {
                entry = new BallEntry(info.getRevInfoKey(), info.getDate(), info.isBinary(), null);
            }
        } else {
            // When mWB is set, the revision comes from bestMatch, which can also return null and
            // so exclude the file.
            entry = bestMatch(history, mWB);
        }

        if (entry != null) {
            baller.writeFile(entry, file);
            ++mFileCount;
        }
    }

    /**
     * Picks the latest-dated revision that the spec accepts. A dead winner excludes the file even
     * when an older matching revision is alive.
     */
    private BallEntry bestMatch(FileHistory history, WaybackSpec wb) {
        FileRevision best = null;
        for (Iterator i = history.getRevisions().iterator(); i.hasNext();) {
            FileRevision info = (FileRevision) i.next();
            if (wb.matches(info, true)) {
                if (best == null) best = info;
                else best = betterOf(best, info);
            }
        }
        // skip dead files
        if (best == null || best.isDead()) return null;
        else {
            String symname = null;
            // If the spec names both a branch and a tag, the tag is stored as symrev.
            if (wb.getBranch() != null) symname = wb.getBranch();
            if (wb.getTag() != null) symname = wb.getTag();
            return new BallEntry(best.getRevInfoKey(), best.getDate(), best.isBinary(), symname);
        }
    }


    /**
     * On equal dates ib wins, so among revisions with the same date the one iterated last is kept.
     */
    private FileRevision betterOf(FileRevision ia, FileRevision ib) {
        if (ia.getDate() > ib.getDate()) return ia;
        return ib;
    }

    private boolean hasBallExtension(String name) {
        for (int i = 0; i < TARBALL_EXTENSIONS.length; i++) {
            String ext = TARBALL_EXTENSIONS[i];
            if (name.endsWith(ext)) return true;
        }
        return false;
    }

    /** used internally by this class. Do not use. */
    static class BallEntry {
        final RevInfoKey key;
        final long date;
        final boolean binary;
        /** only set if we're on a branch or tag. Otherwise null */
        final String symrev;

        public BallEntry(RevInfoKey key, long date, boolean binary, String symrev) {
            this.key = key;
            this.date = date;
            this.binary = binary;
            this.symrev = symrev;
        }
    }

    /**
     * Subclasses own the archive format. mPrefix is the archived directory, and entry names are
     * made relative to it.
     */
    static abstract class AbstractBaller {
        protected final RevisionCache mCRep;
        protected final Path mPrefix;

        protected AbstractBaller(RevisionCache CRep, Path prefix) {
            mCRep = CRep;
            mPrefix = prefix;
        }

        /** fullpath is the file's own path, which a tag's revision (at trunk's) may not have */
        public void writeFile(BallEntry entry, Path fullpath) throws IOException, RCSParser.ParseException, DbException {
            // remove the prefix first
            int prefixLength = mPrefix.numComponents();
            // For prefix "a/b" (two components) and file "a/b/c/d.txt", the first two components
            // are dropped, giving the entry name "c/d.txt".
            Path pathnamepath = fullpath.trimFirst(prefixLength);
            writeFile(entry, pathnamepath.getPath());
        }

        /**
         * The pathname passed here is already relative to mPrefix.
         */
        public abstract void writeFile(BallEntry entry, String pathname) throws IOException, RCSParser.ParseException, DbException;

        public abstract void start(OutputStream out);

        public abstract void done() throws IOException;
    }
}
