/*
 * Builds form data listing every known user action with the grants a named permission scheme gives
 * it. One ActionData is made per action, in the order UserActionManager returns them. Each
 * association kind in the scheme is then mapped onto the matching entry by action name. The list
 * is built lazily on the first getActions call and cached.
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
import com.evbevex.fisheye.logging.Logs;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EditPermSchemeAction extends BaseFormAction {
    private String name;
    /**
     * Built once per instance, after setName.
     */
    private List<ActionData> actions;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<ActionData> getActions() {
        if (actions == null) {
            PermissionScheme ps = PermissionManager.findPS(name);
            if (ps == null) {
                Logs.APP_LOG.error("Permission Scheme not found: " + name);
            }
            // Copies the map's values view into a list of its own.
            actions = new LinkedList<ActionData>(mapPsActions(ps));
        }
        return actions;
    }

    private Collection<ActionData> mapPsActions(PermissionScheme ps) {
        // A LinkedHashMap keyed by action name keeps the manager's order; a later action with the
        // same name replaces an earlier one.
        Map<String, ActionData> actionMap = new LinkedHashMap<String, ActionData>();
        for (UserActionManager.Action action: UserActionManager.getInstance().getActions()) {
            actionMap.put(action.getName(), new ActionData(action));
        }
        // Each association finds its ActionData by action name and adds its grant there.
        for (AllUserPA pa: ps.getAllUsersPAs()) {
            ActionData ad = actionMap.get(pa.getActionName());
            ad.setAllUsers(true);
        }
        for (AnonymousPA pa: ps.getAnonymousPAs()) {
            ActionData ad = actionMap.get(pa.getActionName());
            ad.setAnonymousUsers(true);
        }
        for (UserPA pa: ps.getUserPAs()) {
            ActionData ad = actionMap.get(pa.getActionName());
            ad.addUser(pa.getPid());
        }
        for (GroupPA pa: ps.getGroupPAs()) {
            ActionData ad = actionMap.get(pa.getActionName());
            ad.addGroup(pa.getPid());
        }
        for (RolePA pa: ps.getReviewRolePAs()) {
            ActionData ad = actionMap.get(pa.getActionName());
            ad.addRole(pa.getPid());
        }
        return actionMap.values();
    }
}
