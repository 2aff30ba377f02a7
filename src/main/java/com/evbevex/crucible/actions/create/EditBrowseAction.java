/*
 * Shows the repository tree for the review's path so that revisions can be picked by browsing, and
 * can answer with only a directory-tree fragment.
 */
package com.evbevex.crucible.actions.create;

import com.evbevex.crucible.revision.source.RepositorySource;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.web.RepositoryExplorer;

public class EditBrowseAction extends EditRevisionsAction {
    private RepositoryExplorer explorer;
    private boolean dirtreefragrender = false;

    @Override
    public String getEditMode() {
        return "browse";
    }

    public void setDirtreefragrender(boolean dirtreefragrender) {
        this.dirtreefragrender = dirtreefragrender;
    }

    public RepositoryExplorer getRepositoryExplorer() throws DbException {
        // The explorer is built once and cached; while the repository is unavailable this returns
        // null and the check runs again on the next call.
        if (explorer == null && isRepositoryAvailable()) {
            Path lpath = getPathInfo().getLocalPath();
            explorer = new RepositoryExplorer(((RepositorySource) getSource()).getRepoEngine(), lpath, getWbSpec(), getUserPreferences());
        }
        return explorer;
    }

    @Override
    protected String doView() {
        String result = super.doView();
        // The parent's view logic always runs; the flag only swaps its result for dirTreeFrag.
        return dirtreefragrender ? "dirTreeFrag" : result;
    }
}
