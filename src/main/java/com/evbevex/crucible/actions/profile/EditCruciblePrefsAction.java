/*
 * Shows and saves a user's email notification settings for reviews as five checkboxes. doDefault
 * reads the user's stored settings into the flags for display, and execute writes the submitted
 * flags back inside a transaction. A checkbox maps to IMMEDIATE when ticked and DISABLE when not.
 * The "my actions" checkbox is stored inverted as dontSendMeMyNotifications. Both methods return
 * ERROR if there is no current user.
 */
package com.evbevex.crucible.actions.profile;

import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.hibernate.TxHelper;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.notification.DeliverySchedule;
import com.evbevex.fisheye.web.profile.actions.AbstractProfileAction;

public class EditCruciblePrefsAction extends AbstractProfileAction {

    /**
     * Each instance gets its own helper, and execute uses it for its begin, commit and rollback
     * calls.
     */
    private TxHelper txHelper = new TxHelper();
    private boolean notifyStateChange;
    private boolean notifyComment;
    private boolean notifyGeneral;
    private boolean notifyComplete;
    /**
     * When ticked, the user also receives notifications about their own actions; it is saved as
     * the negation.
     */
    private boolean notifyMyActions;
    private String email;

    public boolean isNotifyStateChange() {
        return notifyStateChange;
    }

    public void setNotifyStateChange(boolean notifyStateChange) {
        this.notifyStateChange = notifyStateChange;
    }

    public boolean isNotifyComment() {
        return notifyComment;
    }

    public void setNotifyComment(boolean notifyComment) {
        this.notifyComment = notifyComment;
    }

    public boolean isNotifyGeneral() {
        return notifyGeneral;
    }

    public void setNotifyGeneral(boolean notifyGeneral) {
        this.notifyGeneral = notifyGeneral;
    }

    public boolean isNotifyComplete() {
        return notifyComplete;
    }

    public void setNotifyComplete(boolean notifyComplete) {
        this.notifyComplete = notifyComplete;
    }

    public boolean isNotifyMyActions() {
        return notifyMyActions;
    }

    public void setNotifyMyActions(boolean notifyMyActions) {
        this.notifyMyActions = notifyMyActions;
    }

    public String getEmail() {
        return email;
    }

    public String execute() throws Exception {

        CrucibleUser user = getCurrentUser();
        if (user != null) {
            // The email and password-change state are filled in before saving, so the view shown
            // after submitting can display them.
            email = user.getEmail();
            configChangePasswordEnabled(user.getUserName());
            try {
                txHelper.beginTx();
                user.setCommentEmailNotification(getState(notifyComment));
                user.setCompleteEmailNotification(getState(notifyComplete));
                user.setGeneralEmailNotification(getState(notifyGeneral));
                user.setStateChangeEmailNotification(getState(notifyStateChange));
                user.setDontSendMeMyNotifications(!notifyMyActions);
                txHelper.commitTx();
            } finally {
                // Runs whether or not the commit succeeded; if a setter or the commit threw, the
                // partial changes are rolled back.
                txHelper.rollbackTxIfNotCommited();
            }
            return SUCCESS;
        } else {
            addActionError("Couldn't load user details");
            return ERROR;
        }
    }

    public String doDefault() throws Exception {
        CrucibleUser user = getCurrentUser();
        if (user != null) {
            email = user.getEmail();
            configChangePasswordEnabled(user.getUserName());
            Integer commentEmails = user.getCommentEmailNotification();
            Integer completeEmails = user.getCompleteEmailNotification();
            Integer generalEmails = user.getGeneralEmailNotification();
            Integer stateChangeEmails = user.getStateChangeEmailNotification();
            Boolean noSelfNotifications = user.getDontSendMeMyNotifications();
            notifyComment = isOn(commentEmails);
            notifyComplete = isOn(completeEmails);
            notifyGeneral = isOn(generalEmails);
            notifyStateChange = isOn(stateChangeEmails);
            notifyMyActions = !noSelfNotifications;

            return SUCCESS;
        } else {
            addActionError("Couldn't load user details");
            return ERROR;
        }
    }

    private CrucibleUser getCurrentUser() {
        return CrucibleFilter.getCurrentUser();
    }

    /**
     * Only IMMEDIATE counts as ticked, so any other delivery schedule is shown unticked. Saving
     * the form then changes that schedule to DISABLE.
     */
    private boolean isOn(Integer state) {
        return state.equals(DeliverySchedule.IMMEDIATE);
    }

    /**
     * Example: a ticked notifyComment stores IMMEDIATE, and an unticked one stores DISABLE.
     */
    private Integer getState(boolean b) {
        return b ? DeliverySchedule.IMMEDIATE : DeliverySchedule.DISABLE;
    }
}
