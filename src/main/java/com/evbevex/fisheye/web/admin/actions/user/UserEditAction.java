/*
 * Loads the user named by uname for the edit form and, on submit, copies display name, email and
 * auth type from the bound user onto a freshly loaded stored user before saving it. validate first
 * rejects an email that already belongs to a different username. In Crucible mode, when
 * updateCruStatus is set and the submitted Crucible flag differs from the stored one, the flag is
 * changed through the user manager before the save. A LicenseException from that change sends the
 * stored user back to the input page with the error and skips the save.
 */
package com.evbevex.fisheye.web.admin.actions.user;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.license.LicenseException;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.FEUser;
import com.evbevex.fisheye.user.UserManager;

public class UserEditAction extends BaseUserAction
{
    private String uname;

    private boolean updateCruStatus = false;
    private boolean newlyAdded = false;

    public String getUname()
    {
        return uname;
    }

    public void setUname(String uname)
    {
        this.uname = uname;
    }

    public boolean getUpdateCruStatus()
    {
        return updateCruStatus;
    }

    public void setUpdateCruStatus(boolean updateCruStatus)
    {
        this.updateCruStatus = updateCruStatus;
    }

    public String doDefault() throws Exception
    {
        user = loadUser(uname);
        return "success";
    }

    public String execute() throws Exception
    {
        // The stored record is reloaded so that only the three fields copied below change; every
        // other property keeps its stored value.
        FEUser realUser = loadUser(uname);
        realUser.setDisplayName(user.getDisplayName());
        realUser.setEmail(user.getEmail());
        realUser.setAuthType(user.getAuthType());

        UserManager um = getUserManager();
        if (AppConfig.isCrucible())
        {
            if (updateCruStatus)
            {
                boolean cruEnabled = user.isCrucibleEnabled();
                if (cruEnabled != realUser.isCrucibleEnabled())
                {
                    try
                    {
                        um.setCrucibleEnabled(realUser.getUsername(), cruEnabled);
                    }
                    catch (LicenseException e)
                    {
                        addActionError(e.getMessage());
                        // show the stored user again on the input page
                        user = realUser;
                        // Returning here skips updateUser, so the display name, email and auth
                        // type edits are not saved either.
                        return INPUT;
                    }
                }
            }
        }

        um.updateUser(realUser);
        return "success";
    }

    public void validate()
    {
        // Skips the database lookup when earlier validation already recorded errors.
        if (hasErrors()) return;
        UserManager um = getUserManager();

        try
        {
            String existingUser = um.getUsernameByEmail(user.getEmail());
            // Null means no user has this email, and a match on uname is the edited user keeping
            // their own address, so only a different owner is an error.
            if (existingUser != null && !existingUser.equals(uname))
            {
                addFieldError("user.email", "Email address must be unique, currently used by " + existingUser);
            }
        }
        catch (DbException e)
        {
            Logs.APP_LOG.warn("problem changing user", e);
            addActionError("Internal problem adding user (check logs)");
        }
    }

    public boolean isNewlyAdded()
    {
        return newlyAdded;
    }

    public void setNewlyAdded(boolean b)
    {
        this.newlyAdded = b;
    }
}
