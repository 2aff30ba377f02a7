/*
 * Resolves a repository-backed source name to a repository handle, checks that the user may access
 * it, and acquires its engine. It then serves review file revisions, change set ids, latest
 * revisions, ancestor lists, diffs, blame, contents and links from that engine's revision cache.
 * The constructor stops at the first failed step (missing repository, no permission, engine
 * acquisition error) and records a reason string. isAvailable is true only when an engine was
 * acquired. getFeFileRevision turns a review model revision into a RevInfoKey lookup and is the
 * common first step for most other methods.
 */
package com.evbevex.crucible.revision.source;

import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.FileRevisionException;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.revision.FileInfo;
import com.evbevex.crucible.revision.RepositoryFileInfo;
import com.evbevex.crucible.util.ReviewCreationHelper;
import com.evbevex.crucible.view.FRXDO;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.cache.RevisionContentsUtil;
import com.evbevex.fisheye.diff.LineComparator;
import com.evbevex.fisheye.diff.view.DiffPrinter;
import com.evbevex.fisheye.io.IndexedLineReader;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.syntax.RegionList;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.web.DiffExplorer;
import com.evbevex.fisheye.web.ViewFileAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class RepositorySource extends Source {

    /**
     * True only when the repository exists and the user has permission; it stays true even if
     * engine acquisition fails afterwards.
     */
    private final boolean authorized;
    private final RepositoryHandle rh;
    /**
     * Null whenever the source is unavailable; set only when acquireEngine succeeds.
     */
    private final RepositoryEngine engine;

    /**
     * Uses locals that shadow the final fields so that each field is assigned exactly once at the
     * end, whichever branch ran; reason stays "" on full success.
     */
    public RepositorySource(String sourceName, UserLogin user) {
        RepositoryHandle rh;
        RepositoryEngine engine = null;


        String reason = "";
        boolean authorized = false;

        // Must be set before getSourceIdentifier, which reads it; for example "FE:myrepo" yields
        // the repository name "myrepo".
        this.sourceName = sourceName;
        String repoName = getSourceIdentifier();
        rh = AppConfig.getsConfig().getRepositoryManager().getRepository(repoName);
        if (rh == null) {
            reason = "Repository " + repoName + " does not exist";
        }
        else {
            UserManager userManager = AppConfig.getsConfig().getUserManager();
            authorized = userManager.hasPermissionToAccess(user, rh);
            if (!authorized) {
                reason = "You are not authorized to access this repository";
            }
            else {
                try {
                    engine = rh.acquireEngine();
                } catch (RepositoryHandle.StateException e) {
                    Logs.APP_LOG.error(e);
                    reason = e.getMessage();
                }
            }
        }
        this.rh = rh;
        this.engine = engine;
        this.authorized = authorized;
        this.reason = reason;
    }

    public RepositorySource(String sourceName, HttpServletRequest request) {
        // Looks up the request's current user and then runs the same checks as the user-based
        // constructor.
        this(sourceName, AppConfig.getsConfig().getUserManager().getCurrentUser(request));
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public boolean isAvailable() {
        // One check covers all three failure cases, because the engine is assigned only after the
        // repository exists, the user is authorized and acquisition succeeds.
        return getRepoEngine() != null;
    }

    public RepositoryHandle getRepositoryHandle() {
        return rh;
    }

    public RepositoryEngine getRepoEngine() {
        return engine;
    }

    /**
     * Builds the cache key from the revision's path and revision ident. Callers treat a null
     * result as "revision not found". A DbException is wrapped, and an unavailable source fails
     * with its recorded reason.
     */
    public FileRevision getFeFileRevision(com.evbevex.crucible.model.FileRevision fileRevision) throws FileRevisionException {
        Path path = new Path(fileRevision.getPath());
        RevInfoKey revInfoKey = new RevInfoKey(path, fileRevision.getRevIdent());

        if (isAvailable()) {
            try {
                FileRevision feFileRevision = getRepoEngine().getRevisionCache().getFileRevision(revInfoKey);
                return feFileRevision;
            } catch (DbException e) {
                Logs.APP_LOG.error("Unexpected problem getting fe revision", e);
                throw new FileRevisionException(e);
            }
        } else {
            Logs.APP_LOG.warn("Unexpected problem getting fe revision " + getReason());
            throw new FileRevisionException(getReason());
        }
    }

    /**
     * Swallows lookup failures: returns null when the revision is missing or cannot be fetched, so
     * callers cannot tell the two cases apart.
     */
    public String getChangeSetId(com.evbevex.crucible.model.FileRevision fileRevision) {
        try {
            FileRevision fr = getFeFileRevision(fileRevision);
            return fr == null ? null : fr.getChangeSetId();
        } catch (FileRevisionException e) {
            Logs.APP_LOG.error(e);
            return null;
        }
    }

    public FileInfo getFileInfo(com.evbevex.crucible.model.FileRevision fileRevision) throws FileRevisionException {
        return new RepositoryFileInfo(getFeFileRevision(fileRevision));
    }

    /**
     * View data for one ancestor revision: whether it is the diff's current "from" revision, and
     * which reviews already include it (an empty list when none are given).
     */
    public static class AncestorAnnotationDO {
        private final FileRevision feRevision;
        private final List otherReviews;
        private final boolean currentlySelected;

        public AncestorAnnotationDO(FileRevision feRevision, boolean currentlySelected) {
            this(feRevision, currentlySelected, Collections.EMPTY_LIST);
        }
        public AncestorAnnotationDO(FileRevision feRevision, boolean currentlySelected, List otherReviews) {
            this.feRevision = feRevision;
            this.currentlySelected = currentlySelected;
            this.otherReviews = otherReviews;
        }

        public FileRevision getFeRevision() {
            return feRevision;
        }

        public boolean isCurrentlySelected() {
            return currentlySelected;

        }

        public List getReviews() {
            return otherReviews;
        }

        public String getReviewsString() {
            // Joins the reviews' perma ids with single spaces and no leading or trailing
            // separator; two reviews give "id1 id2" and an empty list gives "".
            StringBuffer buf = new StringBuffer();
            String sep = "";
            for (Iterator iter = otherReviews.iterator(); iter.hasNext();) {
                Review r = (Review) iter.next();
                buf.append(sep).append(r.getPermaId());
                sep = " ";
            }
            return buf.toString();
        }

    }

    /**
     * Walks the ancestors of the review's target revision through ReviewCreationHelper and adds
     * one entry per visited revision, in visiting order. Reviewed ancestors carry a copy of their
     * review collection. Both callbacks return true for every revision.
     */
    public List getAnnotatedAncestors(FileRevisionExtraInfo frx) throws Exception {
        com.evbevex.crucible.model.FileRevision cruToRev = frx.getFileRevision();
        com.evbevex.crucible.model.FileRevision cruFromRev = frx.getFromRevision();
        if (!isAvailable()) throw getException();
        final ReviewCreationHelper ch = new ReviewCreationHelper(getRepoEngine(), frx.getReview());
        // With no "from" revision, fromRev is null and no entry is marked as selected.
        final FileRevision fromRev = cruFromRev == null ? null : getFeFileRevision(cruFromRev);
        final List<AncestorAnnotationDO> result = new LinkedList<AncestorAnnotationDO>();
        ch.visitAncestors(cruToRev, new ReviewCreationHelper.AncestorVisitor() {
            public boolean visitUnreviewed(FileRevision fr) {
                result.add(new AncestorAnnotationDO(fr, currentlySelected(fr)));
                return true;
            }

            public boolean visitReviewed(FileRevision fr, Collection reviews) {
                result.add(new AncestorAnnotationDO(fr, currentlySelected(fr), new ArrayList(reviews)));
                return true;
            }

            private boolean currentlySelected(FileRevision fr) {
                // Selection is decided by matching revision IDs, not by object identity of the
                // revisions.
                return fromRev != null && fromRev.getRevID() == fr.getRevID();
            }

        });
        return result;

    }

    public boolean isAnySuccessorRevisions(com.evbevex.crucible.model.FileRevision currentRevision) {
        // Because getLatestRevIdent falls back to the current ident on any failure, lookup errors
        // make this report false.
        return !getLatestRevIdent(currentRevision).equals(currentRevision.getRevIdent());
    }

    /**
     * Finds the last successor of the current revision in the revision cache and returns its
     * revision string. Returns the current ident when there is no engine, the revision is not
     * found, or a database error occurs.
     */
    public String getLatestRevIdent(com.evbevex.crucible.model.FileRevision currentRevision) {
        RepositoryEngine repEngine = getRepoEngine();
        try {
            if (repEngine != null) {
                RevisionCache revCache = repEngine.getRevisionCache();
                // If the current revision cannot be found, this either throws
                // FileRevisionException, which falls back below, or returns null, which also
                // falls back to the current ident.
                FileRevision current = getFeFileRevision(currentRevision);
                if (current == null) {
                    return currentRevision.getRevIdent();
                }
                // findLastSuccessor returns only an ID, so a second cache lookup is needed to get
                // that revision's revision string.
                int last = revCache.findLastSuccessor(current.getRevID());
                Logs.APP_LOG.debug("last revid:" + last + " currentRevIdent:" + currentRevision.getRevIdent());
                return revCache.getFileRevision(last).getRevision();
            }
        } catch (DbException e) {
            Logs.APP_LOG.error("Database error while getting latest revision. ", e);
        } catch (FileRevisionException e) {
            Logs.APP_LOG.error("Problem finding own revision.", e);
        }
        return currentRevision.getRevIdent();
    }

    /**
     * Builds the same DiffExplorer as getDiffExp, including its availability and "from" revision
     * checks, and returns only its printer.
     */
    public DiffPrinter getDiffPrinter(FileRevisionExtraInfo frx,String keywordOpts, String diffOpts, int context, boolean sideBySide, boolean softWrap) throws Exception {
            return getDiffExp(frx,keywordOpts, diffOpts, context, sideBySide, softWrap).getPrinter();
    }

    private DiffExplorer getDiffExp(FileRevisionExtraInfo frx,String keywordOpts, String diffOpts, int context, boolean sideBySide, boolean softWrap) throws Exception {
        // Checked before any lookup so that an unavailable source reports its recorded reason
        // rather than failing later on a null engine.
        if (!isAvailable()) throw getException();

        if (frx.getFromRevision() == null) throw new Exception("Not enough revisions to diff");

        FileRevision fromRev = getFeFileRevision(frx.getFromRevision());
        FileRevision toRev = getFeFileRevision(frx.getFileRevision());

        // A dead target revision is passed to diffRevisions as null instead of as a revision.
        if(toRev.isDead()) toRev = null;

        // The diff is built with the current thread's Disposer instance, not one owned by this
        // source.
        Disposer disposer = Disposer.threadInstance();
        DiffExplorer diffExp = ViewFileAction.diffRevisions(
            disposer,
            getRepoEngine().getRevisionCache(),
            fromRev,
            toRev,
            LineComparator.fromDiffOption(diffOpts),
            keywordOpts,
            sideBySide,softWrap);
        // The context line count is applied to the explorer after it is built, not passed to
        // diffRevisions.
        diffExp.setContextLines(context);
        return diffExp;
    }

    public FRXDO getFRXDO(FileRevisionExtraInfo frx,CrucibleUser currentUser,String keywordOpts, boolean sideBySide,boolean softWrap) throws Exception {
        return new RepositoryFRXDO(frx, currentUser,keywordOpts,sideBySide,softWrap);
    }

    /**
     * Dereferences the engine before getFeFileRevision can report the source's reason, so callers
     * must first check isAvailable.
     */
    public Blame getBlame(com.evbevex.crucible.model.FileRevision toRevision) throws Exception {
        RevisionCache rc = getRepoEngine().getRevisionCache();
        FileRevision toRev = getFeFileRevision(toRevision);
        return rc.getBlame(toRev.getRevInfoKey());
    }
    /**
     * Writes the revision as Unicode text through tmpFile, applying the given keyword options; it
     * has the same isAvailable precondition as getBlame.
     */
    public IndexedLineReader getFileContents(com.evbevex.crucible.model.FileRevision toRevision, File tmpFile, String kopts) throws Exception {
        RevisionCache rc = getRepoEngine().getRevisionCache();
        FileRevision toRev = getFeFileRevision(toRevision);
        return RevisionContentsUtil.getUnicodeTextRevision(rc, toRev, tmpFile, kopts, null);
    }

    public void insertLinks(CharSequence charSequence, RegionList regions) {
        // Delegates to the linker configured for this repository; this requires a non-null
        // repository handle.
        getRepositoryHandle().getCfg().getLinker().insertLinks(charSequence,regions);
    }
}
