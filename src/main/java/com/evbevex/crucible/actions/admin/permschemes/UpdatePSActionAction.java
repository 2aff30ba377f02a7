/*
 * Replaces, in one transaction, who may perform one action under a named permission scheme. For
 * each of the five grant kinds (all users, anonymous, users, groups, review roles), it first
 * removes the existing grants for that action and then adds the submitted ones. As a result, the
 * stored grants match the form. An unknown scheme name yields an action error and ERROR.
 */
package com.evbevex.crucible.actions.admin.permschemes;

import com.atlassian.crucible.spi.TxCallback;
import com.evbevex.crucible.actions.BaseAction;
import com.evbevex.crucible.model.PermissionScheme;
import com.evbevex.crucible.model.managers.PermissionManager;

import java.util.Set;

import org.springframework.transaction.TransactionStatus;

public class UpdatePSActionAction extends BaseAction {
    private String psName;
    private String action;
    private boolean anonymousUsers;
    private boolean allUsers;
    /**
     * Null when the form sent no values; that kind is then left cleared.
     */
    private Set<String> actionUsers;
    private Set<String> groups;
    private Set<String> roles;

    public void setPsName(String psName) {
        this.psName = psName;
    }

    public String getPsName() {
        return psName;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAnonymousUsers(boolean value) {
        this.anonymousUsers = true;
    }

    public void setAllUsers(boolean value) {
        this.allUsers = true;
    }

    public void setActionUsers(Set<String> actionUsers) {
        this.actionUsers = actionUsers;
    }

    public void setGroups(Set<String> groups) {
        this.groups = groups;
    }

    public void setRoles(Set<String> roles) {
        this.roles = roles;
    }

    public String execute() throws Exception {
        // Runs the callback through txTemplate and returns whatever result string the callback
        // yields.
        return txTemplate.execute(new TxCallback<String>() {
            public String doInTransaction(TransactionStatus status) throws Exception {
                PermissionScheme ps = PermissionManager.findPS(psName);
                if (ps == null) {
                    addActionError("Could not find Permission Scheme.");
                    return ERROR;
                }

                // Remove before add, so unticked grants disappear: stored users {a, b} with
                // submitted {b} end as {b}.
                ps.removeAllUsersAction(action);
                if (allUsers) {
                    ps.addAllUsersAction(action);
                }

                ps.removeAnonAction(action);
                if (anonymousUsers) {
                    ps.addAnonAction(action);
                }

                ps.clearUserAction(action);

                // Adds one grant per submitted name; the same pattern follows for groups and
                // roles.
                if (null != actionUsers) {
                    for (String userName : actionUsers) {
                        ps.addUserAction(userName, action);
                    }
                }

                ps.clearGroupAction(action);

                if (null != groups) {
                    for (String groupName : groups) {
                        ps.addGroupAction(groupName, action);
                    }
                }

                // Role names are expected to match the four offered by BaseFormAction.getAllRoles.
                ps.clearReviewRoleAction(action);

                if (null != roles) {
                    for (String roleName : roles) {
                        ps.addReviewRoleAction(roleName, action);
                    }
                }

                return SUCCESS;
            }
        });
    }
}
