/*
 * Renames a user from uname to newname. doDefault prefills newname with the current name and loads
 * the user for the form. validate rejects an unchanged name, a name already held by a user, and
 * one that does not match the username pattern from UserAddAction. execute renames in the user
 * manager and, in Crucible mode, then renames the Crucible user inside its own transaction.
 */
package com.evbevex.fisheye.web.admin.actions.user;

import com.evbevex.crucible.hibernate.TxHelper;
import com.evbevex.crucible.model.managers.CrucibleUserManager;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.FEUser;
import com.evbevex.fisheye.user.UserManager;

public class UserRenameAction extends BaseUserAction
{
    private String uname;
    private String newname;

    public String getNewname()
    {
        return newname;
    }

    public void setNewname(String newname)
    {
        this.newname = newname;
    }

    public String getUname()
    {
        return uname;
    }

    public void setUname(String uname)
    {
        this.uname = uname;
    }

    public String doDefault() throws Exception
    {
        newname = uname;
        user = loadUser(uname);
        return "success";
    }

    public String execute() throws Exception
    {
        UserManager um = getUserManager();
        // The FishEye rename runs first and outside the Crucible transaction below, so on a Crucible
        // failure it is renamed back.
        um.renameUser(uname, newname);
        if (AppConfig.isCrucible())
        {
            try
            {
                renameCruUser();
            }
            catch (RuntimeException e)
            {
                // renameCruUser declares no checked exceptions, so catching RuntimeException
                // covers its failures; the rename back restores the old name and the rethrow
                // passes the original error on.
                um.renameUser(newname, uname);
                throw e;
            }
        }
        return "success";
    }

    private void renameCruUser()
    {
        TxHelper txHelper = new TxHelper();
        try
        {
            txHelper.beginTx();
            CrucibleUserManager um = new CrucibleUserManager();
            um.renameUser(uname, newname);
            txHelper.commitTx();
        }
        finally
        {
            // When an exception stops the block before commitTx, this undoes the Crucible
            // transaction so it is not left open.
            txHelper.rollbackTxIfNotCommited();
        }
    }

    public void validate()
    {
        if (hasErrors()) return;
        UserManager um = getUserManager();

        try
        {
            // The early return makes this the only error for an unchanged name; neither the lookup
            // nor the pattern check runs.
            if (newname.equals(uname))
            {
                addFieldError("newname", "New username must be different from existing name");
                return;
            }

            // The in-use and pattern checks both run, so one name can collect two field errors.
            FEUser existingUser = um.getUser(newname);
            if (existingUser != null)
            {
                addFieldError("newname", "This username is already in use");
            }

            if (!UserAddAction.USERNAME_PATTERN.matcher(newname).matches())
            {
                addFieldError("newname", "Username can only contain alphanumeric, underscore," +
                        " at ('@'), dot or dash");
            }

        }
        catch (DbException e)
        {
            Logs.APP_LOG.warn("problem changing user", e);
            addActionError("Internal problem adding user (check logs)");
        }
    }
}
