/*
 * Serves AJAX requests that add or remove file revisions of a review, answering through the added
 * items, removed items, messages, error text and worked flag. execute checks that the user may
 * modify the review's files and rejects a request lacking a command or source name. It then, in
 * one transaction, hands the work to a ReviewCreationHelper for a repository source or to
 * addRemovePatchRev for any other source. Source and JDBC failures become an error message, and
 * the transaction is rolled back.
 */
package com.evbevex.crucible.actions.create;

import com.evbevex.crucible.actions.AjaxResponse;
import com.evbevex.crucible.actions.ReviewBaseAction;
import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.managers.FileRevisionManager;
import com.evbevex.crucible.model.managers.UserActionManager;
import com.evbevex.crucible.revision.source.RepositorySource;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.crucible.revision.source.SourceException;
import com.evbevex.crucible.util.PatchReviewCreationHelper;
import com.evbevex.crucible.util.ReviewCreationHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.exception.GenericJDBCException;

public class EditRevisionsAjaxAction extends ReviewBaseAction implements AjaxResponse {

    private ReviewCreationHelper createHelper;
    private String command;
    private String sourceName;
    private String diff;
    private int[] revids;

    private String errorMsg = "";
    private boolean worked = true;

    private List<FileRevisionExtraInfo> addedItems;
    private List<FileRevision> removedItems;
    private List<String> messages;

    /**
     * Cached after creation; stays null for a source that is not a RepositorySource, which execute
     * takes as the patch case.
     */
    private ReviewCreationHelper getCreateHelper() throws SourceException {
        if (createHelper == null) {
            Source s = CrucibleFilter.getSource(sourceName);
            if (s instanceof RepositorySource) {
                createHelper = new ReviewCreationHelper((RepositorySource) s, getReview());
            }
        }
        return createHelper;
    }

    /**
     * Every error path goes through here, setting the text and clearing worked together.
     */
    private void setErrorMessage(String msg) {
        errorMsg = msg;
        worked = false;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean isWorked() {
        return worked;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    /**
     * Bound from the revid request parameter; it may stay null, which execute replaces with an
     * empty array.
     */
    public void setRevid(int[] revid) {
        this.revids = revid;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setDiff(String diff) {
        this.diff = diff;
    }

    public List<FileRevisionExtraInfo> getAddedItems() {
        return addedItems;
    }

    public List<FileRevision> getRemovedItems() {
        return removedItems;
    }

    public List<String> getMessages() {
        return messages;
    }

    public String execute() throws Exception {
        if (!isFileModifiable()) {
            UserActionManager userActionManager = UserActionManager.getInstance();
            setErrorMessage(userActionManager.getAction("action:modifyReviewFiles").getPermissionViolationMsg());
            return ERROR;
        }
        try {
            beginTx();

            // These early rejections commit the empty transaction and return ERROR without
            // touching the review.
            if (command == null) {
                setErrorMessage("No revision was added or removed.");
                commitTx();
                return ERROR;
            }

            if (StringUtil.nullOrEmpty(sourceName)) {
                Logs.APP_LOG.info("no repository specified in request");
                setErrorMessage("No revision was added or removed.");
                commitTx();
                return ERROR;
            }

            if (revids == null) {
                revids = new int[0];
            }

            ReviewCreationHelper ch = getCreateHelper();  // null if not a repo source
            if (ch == null) {
                addRemovePatchRev();
                Logs.APP_LOG.info( "Not a Repository Source");
            } else {
                addRemoveRepoRev(ch);
            }

            commitTx();
            return SUCCESS;
        } catch (SourceException e) {
            setErrorMessage("No revision was added or removed. " + e.getMessage());
        } catch (GenericJDBCException e) {
            setErrorMessage("No revision was added or removed. " + e.getMessage());
        } finally {
            rollbackTxIfNotCommited();
        }
        // Reached only from the catch blocks, after the rollback.
        return ERROR;
    }

    private void addRemoveRepoRev(ReviewCreationHelper ch) throws Exception {
        if (command.equals("add")) {
            // The diff value "lastrev" turns on the helper's flag; any other value, or none, turns
            // it off.
            ch.addRevisions(getCurrentUser(), revids, "lastrev".equals(diff));
        } else if (command.equals("remove")) {
            ch.removeRevisions(getCurrentUser(), revids);
        } else if (command.equals("removeAll")) {
            ch.removeAllRevisions(getCurrentUser());
        } else {
            // An unknown command changes nothing, yet the helper's current lists are still copied
            // into the response.
            Logs.APP_LOG.debug("unknown command '" + command + "'");
        }
        addedItems = ch.getAddedItems();
        removedItems = ch.getRemovedItems();
        messages = ch.getMessages();
    }

    private void addRemovePatchRev() {
        // Any command other than "add" is handled as a removal of the listed ids; "removeAll" lists
        // every revision of the review, as removeAllRevisions does for a repository source.
        boolean add = command.equals("add");
        // Fresh lists on each call, so this path never leaves the response lists null.
        addedItems = new ArrayList<FileRevisionExtraInfo>();
        removedItems = new ArrayList<FileRevision>();
        messages = new ArrayList<String>();
        if (command.equals("removeAll")) {
            List<FileRevision> all = getReview().getFileRevisions();
            revids = new int[all.size()];
            for (int i = 0; i < revids.length; i++) {
                revids[i] = all.get(i).getId();
            }
        }

        // Stops at the first id that cannot be found: ids before it stay processed and are
        // committed by execute, and later ids are skipped; e.g. ids [3, 9, 4] with 9 missing
        // handle only 3.
        for (int revId : revids) {
            if (add) {
                FileRevisionExtraInfo frx = PatchReviewCreationHelper.getFRXForRevFromPatch(revId, getReview());
                if (frx == null) {
                    Logs.APP_LOG.warn("can't find file revision with id " + revId + "to add");
                    messages.add("can't find file revision with id " + revId);
                    return;
                }
                addedItems.add(frx);
            }
            else {
                FileRevision fr = FileRevisionManager.getById(revId);
                if (fr == null) {
                    Logs.APP_LOG.warn("can't find file revision with id " + revId + "to remove");
                    messages.add("can't find file revision with id " + revId);
                    return;
                }
                // A false result means the revision was not removed, and the message names earlier
                // removal or existing comments as the causes.
                if (getReview().removeFileRevision(fr)) {
                    removedItems.add(fr);
                } else {
                    messages.add("Could not remove " + fr.getPath() + " " + fr.getRevIdent() + " it's already been removed or it has comments.");
                }
            }
        }

    }

}
