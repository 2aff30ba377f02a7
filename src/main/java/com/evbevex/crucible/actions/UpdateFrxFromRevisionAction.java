/*
 * Handles an AJAX request that changes or clears the "from" revision of one FRX in the current
 * review. It checks the modify-files permission and loads the FRX by id. The FRX must belong to
 * the review. updateFrom stores the new revision, then a fresh FRXDO is built and the transaction
 * committed. errorMsg and worked carry the outcome to the response. Every failure returns "error",
 * and the finally block rolls back what was not committed.
 */
package com.evbevex.crucible.actions;

import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.managers.FRXManager;
import com.evbevex.crucible.model.managers.FileRevisionManager;
import com.evbevex.crucible.model.managers.UserActionManager;
import com.evbevex.crucible.revision.source.RepositorySource;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.crucible.view.FRXDO;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;

/**
 * check the given revision id and update the from revision and related fields of
 * the given frx
 */
public class UpdateFrxFromRevisionAction extends ReviewBaseAction implements AjaxResponse {
    private int frxid;
    private Integer newFromRevid;

    private FRXDO frxDO;
    private String errorMsg;
    /**
     * Starts true and is set false on each failure path, including those inside updateFrom.
     */
    private boolean worked = true;

    public void setFrxid(int frxid) {
        this.frxid = frxid;
    }

    public void setNewFromRevid(Integer newFromRevid) {
        this.newFromRevid = newFromRevid;
    }

    public FRXDO getFrxDO() {
        return frxDO;
    }

    public String execute() {
        // Checked before any transaction starts; the message comes from the action's own
        // permission-violation text.
        if (!isFileModifiable()) {
            UserActionManager userActionManager = UserActionManager.getInstance();
            errorMsg = userActionManager.getAction("action:modifyReviewFiles").getPermissionViolationMsg();
            worked = false;
            return "error";
        }

        try {
            beginTx();

             FileRevisionExtraInfo frx = FRXManager.getById(new Integer(frxid));
            // A missing FRX and one from another review get the same permission message as a
            // denied user.
            if (frx == null || !getReview().getFrxs().contains(frx)) {
                errorMsg = UserActionManager.getInstance().getAction("action:modifyReviewFiles").getPermissionViolationMsg();
                worked = false;
                return "error";
            }
            // updateFrom has already set errorMsg and worked when it returns false.
            if (!updateFrom(frx)) {
                return "error";
            }

            // Built before the commit, so a failure here lands in the catch block and the change
            // is rolled back.
            frxDO = makeFRXDO(frx);
            commitTx();
            return "success";
        } catch (Exception e) {
            Logs.APP_LOG.error("Problem creating FRXDO from frx " + frxid, e);
            errorMsg = e.getMessage();
            worked = false;
            return "error";
        } finally {
            rollbackTxIfNotCommited();
        }
    }

    /**
     * store the given revision as the frx's new from revision. the new revision has to 
     * belong to the repository source of the frx's file revision
     * 
     * return true if the from revision was updated
     */
    private boolean updateFrom(FileRevisionExtraInfo frx) throws DbException {

        // A null id clears the from revision rather than failing.
        if (newFromRevid == null) {
            frx.setFromRevision(null);
        } else {
            FileRevision toRev = frx.getFileRevision();
            String sourceName = toRev.getSourceName();
            Source source = CrucibleFilter.getSource(sourceName);
            // Only a repository source can resolve a revision by numeric id; any other source
            // fails with a fixed message.
            if (!(source instanceof RepositorySource)) {
                errorMsg = "Not Repository Source";
                worked = false;
                return false;
            }

            // An unavailable source reports its own reason as the error.
            if (!source.isAvailable()) {
                errorMsg = source.getReason();
                worked = false;
                return false;
            }

            // Looks up the revision by id in the repository engine's revision cache. It is then
            // turned into a Crucible FileRevision under the same source name as the to-revision.
            com.evbevex.fisheye.rep.FileRevision fromRev = ((RepositorySource) source).getRepoEngine().getRevisionCache().getFileRevision(newFromRevid.intValue());
            FileRevision cruFromRev = FileRevisionManager.createRevision(sourceName, fromRev);

            frx.setFromRevision(cruFromRev);
        }
        return true;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean isWorked() {
        return worked;
    }
}
