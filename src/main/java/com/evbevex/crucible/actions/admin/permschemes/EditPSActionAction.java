/*
 * Builds the form data for a single action within one named permission scheme. getActionData
 * creates the ActionData on first use from the action set by setAction and the scheme set by
 * setPsName, so both must be set beforehand. It then marks who holds that action. The result is
 * cached for later calls on the same instance.
 */
package com.evbevex.crucible.actions.admin.permschemes;

import com.evbevex.crucible.model.PermissionScheme;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.UserActionManager;
import com.evbevex.crucible.model.principalAssociations.AllUserPA;
import com.evbevex.crucible.model.principalAssociations.AnonymousPA;
import com.evbevex.crucible.model.principalAssociations.GroupPA;
import com.evbevex.crucible.model.principalAssociations.RolePA;
import com.evbevex.crucible.model.principalAssociations.UserPA;

public class EditPSActionAction extends BaseFormAction {
    /**
     * Lazily built cache; later changes to ps or action do not rebuild it.
     */
    private ActionData actionData;
    private String ps;
    private String action;

    public void setPsName(String name) {
        this.ps = name;
    }

    public String getPsName() {
        return ps;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public ActionData getActionData() {
        if (actionData == null) {
            actionData = new ActionData(UserActionManager.getInstance().getAction(action));
            PermissionScheme pScheme = PermissionManager.findPS(ps);
            mapPsAction(pScheme, actionData);
        }
        return actionData;
    }

    /**
     * Scans each of the five association kinds and keeps only entries whose action name equals the
     * action's name. All-users and anonymous become flags; users, groups and roles are added by
     * their pid.
     */
    private void mapPsAction(PermissionScheme ps, ActionData action) {
        for (AllUserPA pa: ps.getAllUsersPAs()) {
            if (pa.getActionName().equals(action.getName())) {
                action.setAllUsers(true);
            }
        }
        for (AnonymousPA pa: ps.getAnonymousPAs()) {
            if (pa.getActionName().equals(action.getName())) {
                action.setAnonymousUsers(true);
            }
        }
        for (UserPA pa: ps.getUserPAs()) {
            if (pa.getActionName().equals(action.getName())) {
                action.addUser(pa.getPid());
            }
        }
        for (GroupPA pa: ps.getGroupPAs()) {
            if (pa.getActionName().equals(action.getName())) {
                action.addGroup(pa.getPid());
            }
        }
        for (RolePA pa: ps.getReviewRolePAs()) {
            if (pa.getActionName().equals(action.getName())) {
                action.addRole(pa.getPid());
            }
        }
    }

}
