/*
 * Builds a DiffExplorer between a file revision and its ancestor, stores it in the page attribute
 * named by var, and includes the body so it can render the diff. The repository engine comes from
 * the named repository or, without a name, from the request attribute "RepositoryEngine".
 * Resources opened for the diff belong to this tag's disposer, which doEndTag and release dispose,
 * so the diff is meant to be used inside the body.
 */
package com.evbevex.fisheye.web.tags;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.diff.LineComparator;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.AncestorLink;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.web.CookiePreferences;
import com.evbevex.fisheye.web.DiffExplorer;
import com.evbevex.fisheye.web.PreferenceManager;
import com.evbevex.fisheye.web.ViewFileAction;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class WithRevisionDiffTag extends TagSupport {
    private final Disposer disposer = new Disposer();
    private String var;
    private FileRevision toInfo;
    private String repname;
    private String ignore;
    /**
     * Lines of unchanged context shown around each change, 3 unless set.
     */
    private int context;

    {
        // Runs for each new tag object, registering its disposer with the thread's Disposer
        // through disposeOnDispose.
        Disposer.threadInstance().disposeOnDispose(disposer);
        ignore = null;
        context = 3;
    }

    public void setIgnore(final String ignore) {
        this.ignore = ignore;
    }

    public void setVar(String var) {
        this.var = var;
    }

    public void setRepname(String repname) {
        this.repname = repname;
    }

    public void setToInfo(FileRevision toInfo) {
        this.toInfo = toInfo;
    }

    public void setContext(final int context) {
        this.context = context;
    }

    public void release() {
        disposer.disposeAll();
        super.release();
    }

    @Override
    public int doStartTag() throws JspException {
        if (toInfo == null) {
            Logs.APP_LOG.warn("No revision given");
            // Without a target revision nothing is computed and the body is skipped.
            return SKIP_BODY;
        }

        RepositoryEngine engine;
        if (repname != null) {
            RepositoryHandle rh = AppConfig.getsConfig().getRepositoryManager().getRepository(repname);
            if (rh == null) {
                Logs.APP_LOG.info("could not find requested repository by name: " + repname);
                // just return...
                return SKIP_BODY;
            }

            try {
                // A repository that cannot be acquired in its current state skips the body instead
                // of failing the page.
                engine = rh.acquireEngine();
            } catch (RepositoryHandle.StateException e) {
                Logs.APP_LOG.info("could not acquire repository " + repname, e);
                return SKIP_BODY;
            }
        } else {
            engine = (RepositoryEngine) pageContext.getRequest().getAttribute("RepositoryEngine");
        }
        // A null engine from either path fails the page with a JspException.
        if (engine == null) {
            throw new JspException("No Repository config for request");
        }

        RevisionCache crep = engine.getRevisionCache();

        try {
            // The "k" request parameter is passed through to diffRevisions unchanged.
            String kStr = pageContext.getRequest().getParameter("k");

            AncestorLink link = toInfo.getAncestorLink();
            FileRevision fromRevInfo = null;
            // A revision with no ancestor link leaves fromRevInfo null, and that null is what the
            // diff is built against.
            if (link != null) {
                fromRevInfo = crep.getFileRevision(link.getRevid());
            }
            CookiePreferences prefs = PreferenceManager.getPreferences((HttpServletRequest) pageContext.getRequest());
            // ignore is turned into a line comparator, and the side-by-side and soft-wrap settings
            // come from the user's cookie preferences.
            DiffExplorer diffs = ViewFileAction.diffRevisions(disposer, crep, fromRevInfo, toInfo, LineComparator.fromDiffOption(ignore),kStr, prefs.isSideBySide(), prefs.isSoftWrap());
            diffs.setContextLines(context);
            pageContext.setAttribute(var, diffs);
            return EVAL_BODY_INCLUDE;
        } catch (DbException e) {
            Logs.APP_LOG.warn("error getting diff", e);
            return SKIP_BODY;
        } catch (IOException e) {
            Logs.APP_LOG.warn("error getting diff", e);
            return SKIP_BODY;
        }
    }

    @Override
    public int doEndTag() throws JspException {
        // Frees the diff's resources once the body has rendered; the page attribute still refers
        // to the explorer afterwards.
        disposer.disposeAll();
        return EVAL_PAGE;
    }

}
