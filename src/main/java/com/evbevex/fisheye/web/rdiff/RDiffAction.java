/*
 * Serves a plain-text patch for either one changeset or two revisions of a path, or forwards to a
 * usage page. handleRequest picks the mode from request parameters. sendChangeset and
 * sendRecursive each call startPatch, which opens the response writer, builds a PatchPrinter over
 * the revision cache and applies the shared option parameters; they then write file diffs through
 * that printer and flush with endPatch. The fields hold per-request state between these calls, so
 * mRep must be set before either send method runs.
 */
package com.evbevex.fisheye.web.rdiff;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.cvsrep.RCSParser;
import com.evbevex.fisheye.diff.LineComparator;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.web.BaseAction;
import com.evbevex.fisheye.web.FishEyePathInfo;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RDiffAction extends BaseAction {
    private RevisionCache mRep;
    /**
     * Starts true, so directories are walked into unless the request carries l; parseCommonOpts
     * may change it before a walk.
     */
    private boolean recursive = true;
    private Writer mOut;
    private PatchPrinter mPrinter;

    @Override
    public BaseAction handleRequest() throws ServletException, IOException, DbException, RCSParser.ParseException {
        HttpServletRequest req = getRequest();
        FishEyePathInfo pi = getPathInfo();

        // A request with no parameters at all gets the usage page instead of a patch.
        if (!req.getParameterNames().hasMoreElements()) {
            req.getRequestDispatcher("/WEB-INF/jsp/rdiff_usage.jsp").forward(req, getResponse());
            return null;
        }

        Path lpath = pi.getLocalPath();
        mRep = getPathInfo().getEngine().getRevisionCache();
        String csid = req.getParameter("csid");
        String r1 = req.getParameter("r1");
        String r2 = req.getParameter("r2");

        List<String> errors = new LinkedList<String>();

        // csid wins when present, so r1 and r2 are ignored alongside it; r1 and r2 apply only as a
        // pair, and one alone falls to the error branch.
        if (csid != null) {
            RevisionCache repc = getRepositoryCache();
            ChangeSet cs = repc.getChangeSet(csid);
            if (cs == null) {
                errors.add("could not find changeset " + csid);
            } else {
                sendChangeset(cs);
            }
        } else if (r1 != null && r2 != null) {
            sendRecursive(lpath, r1, r2);
        } else {
            errors.add("one of csid, r1 and r2, or D1 and D2 must be given");
        }

        if (!errors.isEmpty()) {
            req.setAttribute("errors", errors);
            req.getRequestDispatcher("/WEB-INF/jsp/rdiff_usage.jsp").forward(req, getResponse());
            return null;
        }

        return null;
    }

    /**
     * Maps diff-style flags onto the printer options; only a parameter's presence counts, except
     * for u and k. Because l is checked after R, sending both leaves recursive false. The ignore
     * letters join in the fixed order w, b, B, so w with B yields "wB" for LineComparator, and
     * with none of them opts.ignore keeps the printer's value.
     */
    private void parseCommonOpts(PatchPrinter.PatchOptions opts) {
        HttpServletRequest req = getRequest();

        if (req.getParameter("R") != null) {
            recursive = true;
        }

        if (req.getParameter("l") != null) {
            recursive = false;
        }

        if (req.getParameter("N") != null) {
            opts.absentAsEmpty = true;
        }

        StringBuffer ignoreOpts = new StringBuffer(4);
        if (req.getParameter("w") != null) {
            ignoreOpts.append("w");
        }
        if (req.getParameter("b") != null) {
            ignoreOpts.append("b");
        }
        if (req.getParameter("B") != null) {
            ignoreOpts.append("B");
        }
        if (ignoreOpts.length() > 0) {
            opts.ignore = LineComparator.fromDiffOption(ignoreOpts.toString());
        }

        // context lines
        String u = req.getParameter("u");
        // A u that is not an integer, such as u=abc, falls back to 3 lines of context; without u
        // the printer's default stands.
        if (u != null) {
            try {
                opts.linesOfContext = Integer.parseInt(u);
            } catch (NumberFormatException nf) {
                opts.linesOfContext = 3;
            }
        }

        opts.kOpt = req.getParameter("k");
    }

    /**
     * A directory's files are sent before its subdirectories, and subdirectories are entered only
     * when recursive is true. A path that is neither a file nor a directory yields no diff.
     */
    private void sendRecursive(Path path, String r1, String r2) throws IOException, DbException {
        startPatch();
        if (mRep.isFile(path)) {
            mPrinter.sendFileDiff(path, r1, r2);
        } else if (mRep.isDir(path)) {
            Path[] children = mRep.listFiles(path);
            for (Path file : children) {
                sendRecursive(file, r1, r2);
            }
            if (recursive) {
                children = mRep.listDirs(path);
                for (Path file : children) {
                    sendRecursive(file, r1, r2);
                }
            }
        }
        endPatch();
    }

    private void sendChangeset(ChangeSet cs) throws IOException, DbException {
        startPatch();

        Path topPath = getPathInfo().getLocalPath();
        Iterator<FileRevision> i = cs.getRevisionInfos();
        while (i.hasNext()) {
            FileRevision riB = i.next();

            String rB = riB.getRevision();
            Path path = riB.getPath();

            // skip file if it does not contain topPath as a prefix
            // otherwise send it as an added file or as a diff against its ancestor
            if (path.hasPrefix(topPath) && mRep.isFile(path)) {
                // A revision without an ancestor is sent whole as an added file; otherwise it is
                // diffed against its ancestor.
                String rA = riB.getAncestorRevision();
                if (rA == null) {
                    mPrinter.sendAddedFile(path, rB);
                } else {
                    mPrinter.sendFileDiff(path, rA, rB);
                }
            }

        }

        endPatch();
    }

    /**
     * The content type is set before getWriter so that the writer encodes in UTF-8. The options
     * are read into the new printer before anything is printed.
     */
    private void startPatch() throws IOException {
        HttpServletResponse resp = getResponse();
        resp.setContentType("text/plain; charset=UTF-8");
        mOut = resp.getWriter();
        mPrinter = new PatchPrinter(mRep, mOut);
        parseCommonOpts(mPrinter.getOpts());
    }

    private void endPatch() throws IOException {
        mOut.flush();
    }
}
