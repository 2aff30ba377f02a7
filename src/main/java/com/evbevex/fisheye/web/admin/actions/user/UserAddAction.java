package com.evbevex.fisheye.web.admin.actions.user;

import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.FEUser;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.util.StringUtil;

import java.util.regex.Pattern;

/**
 * Adds a user; the form binds into user, and built-in users (auth type 1) also give a password,
 * twice.
 */
public class UserAddAction extends BaseUserAction {
    /**
     * One or more letters, digits, '_', '@', '.' or '-'; "jo.smith@x" matches, while "jo smith"
     * and the empty string do not.
     */
    public static final Pattern USERNAME_PATTERN = Pattern.compile("[A-Za-z0-9_@.\\-]+");

    private String password;
    private String password2;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPassword2(String password2) {
        this.password2 = password2;
    }

    public String execute() {
        try {
            // Only built-in users keep a password; for every other auth type the typed password is
            // dropped and null is passed.
            getUserManager().addUser(user, user.getAuthType() == FEUser.AUTH_BUILTIN ? password : null);
        } catch (LicensePolicyException e) {
            addActionError(e.getMessage());
            return ERROR;
        } catch (DbException e) {
            Logs.APP_LOG.warn("problem adding user", e);
            addActionError("Internal problem adding user (check logs)");
            return ERROR;
        }
        return "success";
    }

    public void validate() {
        // Errors already recorded, such as from binding the form, stop the checks here.
        if (hasErrors()) return;
        UserManager um = getUserManager();
        String username = user.getUsername();
        if (StringUtil.nullOrEmpty(username)) {
            addFieldError("user.username", "Please enter a username");
            // Without a username there is nothing for the pattern or the lookups below to check.
            return;
        }
        if (!USERNAME_PATTERN.matcher(username).matches()) {
            addFieldError("user.username", "Username can only contain alphanumeric, underscore," +
                    " at ('@'), dot or dash");
        }
        // Passwords are checked only for built-in users, in line with what execute passes on.
        if (user.getAuthType() == FEUser.AUTH_BUILTIN) {
            if (StringUtil.nullOrEmpty(password)) {
                addFieldError("password", "Please enter a password");
            } else if (!password.equals(password2)) {
                addFieldError("password2", "The passwords do not match");
            }
        }
        // The name is looked up even if it failed the pattern, so all of its problems show at
        // once.
        try {
            if (um.userExists(username)) {
                addFieldError("user.username", "This username is already in use");
            }
            // An empty email is not checked for uniqueness, so several users may have none.
            if (!StringUtil.nullOrEmpty(user.getEmail())) {
                String existingUser = um.getUsernameByEmail(user.getEmail());
                if (existingUser != null) {
                    addFieldError("user.email", "Email address must be unique, currently used by " + existingUser);
                }
            }
        } catch (DbException e) {
            Logs.APP_LOG.warn("problem adding user", e);
            addActionError("Internal problem adding user (check logs)");
        }
    }
}
