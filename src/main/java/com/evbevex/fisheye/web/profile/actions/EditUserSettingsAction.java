/*
 * Serves a signed-in user's settings pages: general preferences, email and display name, and
 * watches. Each action method looks up the current login and returns ERROR with an action error
 * when there is none or a DbException occurs. Otherwise it reads or writes the stored profile,
 * user record or watch list and returns SUCCESS. Submitting methods fetch the stored profile, copy
 * in only the fields their form edits from the action's profile, then save it, so fields owned by
 * other forms keep their stored values. The fields carry both form input and the values shown on
 * the page that follows.
 */
package com.evbevex.fisheye.web.profile.actions;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.ConfigUtil;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.FEUser;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.util.DateHelper;
import com.evbevex.fisheye.web.CookiePreferences;
import com.evbevex.fisheye.web.PreferenceManager;
import com.evbevex.fisheye.web.UserProfile;
import com.evbevex.fisheye.web.Watch;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class EditUserSettingsAction extends AbstractProfileAction {
    private CookiePreferences prefs;
    /**
     * Starts as an immutable empty list, so getWatches returns a list rather than null before
     * loadWatches has run.
     */
    private List watches = Collections.EMPTY_LIST;
    /**
     * Stays -1 until set, and deleteWatch compares it against the ids of the user's own watches.
     */
    private int watchID = -1;
    private String email;
    private String displayName;

    public int getWatchID() {
        return watchID;
    }

    public void setWatchID(int watchID) {
        this.watchID = watchID;
    }

    public List getWatches() {
        return watches;
    }

    public CookiePreferences getPrefs() {
        return prefs;
    }

    public Collection getTimezones() {
        return DateHelper.AVAILABLE_TIMEZONE_IDS;
    }

    public String getDefaultTimezone() {
        return ConfigUtil.getDefaultTimezone();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String execute() throws Exception {
        // Preferences come from the request, and their cookie form is stored in profile so the
        // save below persists them.
        prefs = PreferenceManager.getPreferences(request);
        profile.setCookiePrefs(prefs.asCookieValue());
        UserLogin user = getUserLogin();
        try {
            if (user != null) {
                configChangePasswordEnabled(user.getUsername());
                // Watch mode, email format and author mappings are not edited by this form, so
                // they are copied from the stored profile to keep the save from replacing them
                // with whatever profile held.
                UserProfile current = AppConfig.getsConfig().getUserProfileManager().getProfile(user.getUsername());
                // update details from current values
                profile.setWatchMode(current.getWatchMode());
                profile.setEmailFormat(current.getEmailFormat());
                profile.setAuthorMapping(current.getAuthorMappings());

                AppConfig.getsConfig().getUserProfileManager().setProfile(user.getUsername(), profile);
                return SUCCESS;
            } else {
                addActionError("User not found");
            }
        } catch (DbException e) {
            addActionError("Database error loading user profile");
        }
        return ERROR;
    }

    public String doDefault() throws Exception {
        prefs = PreferenceManager.getPreferences(request);
        UserLogin user = getUserLogin();
        try {
            if (user != null) {
                configChangePasswordEnabled(user.getUsername());
                // The whole profile is replaced by the stored one so the form opens with the saved
                // values.
                profile = AppConfig.getsConfig().getUserProfileManager().getProfile(user.getUsername());
                return SUCCESS;
            } else {
                addActionError("User not found");
            }
        } catch (DbException e) {
            addActionError("Database error loading user profile");
        }
        return ERROR;
    }

    public String loadEmail() {
        UserLogin user = getUserLogin();
        if (user != null) {
            try {
                FEUser feu = AppConfig.getsConfig().getUserManager().getUser(user.getUsername());
                configChangePasswordEnabled(feu);
                email = feu.getEmail();
                displayName = feu.getDisplayName();
                // Email and display name come from the user record, while email format comes from
                // the stored profile.
                profile = AppConfig.getsConfig().getUserProfileManager().getProfile(user.getUsername());
                return SUCCESS;
            } catch (DbException e) {
                addActionError("Database error loading user profile");
                return ERROR;
            }
        } else {
            addActionError("User not found");
            return ERROR;
        }
    }

    public String updateEmail() {
        UserLogin user = getUserLogin();
        if (user != null) {
            try {
                // The user record and the profile are saved separately, so if this save succeeds
                // and the profile save below fails, the new email and display name stay stored
                // while ERROR is returned.
                FEUser local = AppConfig.getsConfig().getUserManager().getUser(user.getUsername());
                configChangePasswordEnabled(local);
                local.setEmail(email);
                local.setDisplayName(displayName);
                AppConfig.getsConfig().getUserManager().updateUser(local);
            } catch (DbException e) {
                addActionError("Database error updating user settings");
                return ERROR;
            }
            try {
                UserProfile userProf = AppConfig.getsConfig().getUserProfileManager().getProfile(user.getUsername());
                // Only the email format is taken from the submitted profile, and every other
                // stored setting is kept.
                userProf.setEmailFormat(profile.getEmailFormat());
                AppConfig.getsConfig().getUserProfileManager().setProfile(user.getUsername(), userProf);
                // The saved copy replaces profile so the page shows what was actually stored.
                profile = userProf;
                return SUCCESS;
            } catch (DbException e) {
                addActionError("Database error updating user profile");
                return ERROR;
            }
        } else {
            addActionError("User not found");
            return ERROR;
        }
    }

    public String loadWatches() {
        UserLogin user = getUserLogin();
        if (user != null) {
            try {
                // Watches, user details and profile are loaded in three separate steps, each
                // returning ERROR on its own failure, so watches may already be filled when a
                // later step fails.
                watches = AppConfig.getsConfig().getWatchManager().getWatchesForUser(user.getUsername());
            } catch (DbException e) {
                addActionError("Database error loading user watches");
                return ERROR;
            }
            try {
                FEUser feu = AppConfig.getsConfig().getUserManager().getUser(user.getUsername());
                configChangePasswordEnabled(feu);
                email = feu.getEmail();
            } catch (DbException e) {
                addActionError("Database error loading user information");
                return ERROR;
            }
            try {
                profile = AppConfig.getsConfig().getUserProfileManager().getProfile(user.getUsername());
            } catch (DbException e) {
                addActionError("Database error loading profile");
                return ERROR;
            }
            return SUCCESS;
        } else {
            addActionError("User not found");
            return ERROR;
        }
    }

    public String updateWatchSettings() {
        UserLogin user = getUserLogin();
        if (user != null) {
            try {
                configChangePasswordEnabled(user.getUsername());
                UserProfile userProf = AppConfig.getsConfig().getUserProfileManager().getProfile(user.getUsername());
                // Only the watch mode is taken from the submitted profile.
                userProf.setWatchMode(profile.getWatchMode());
                AppConfig.getsConfig().getUserProfileManager().setProfile(user.getUsername(), userProf);
                profile = userProf;
                return SUCCESS;
            } catch (DbException e) {
                addActionError("Database error updating profile");
                return ERROR;
            }
        } else {
            addActionError("User not found");
            return ERROR;
        }
    }

    public String deleteWatch() {
        UserLogin user = getUserLogin();
        if (user != null) {
            try {
                FEUser feu = AppConfig.getsConfig().getUserManager().getUser(user.getUsername());
                configChangePasswordEnabled(feu);
                // only the logged-in user's own watch may be deleted
                boolean own = false;
                // Scans every watch of the logged-in user, and own stays true once any id matches.
                // For example, with watches 4 and 9, a watchID of 9 sets own, while 5 leaves it
                // false.
                for (Iterator it = AppConfig.getsConfig().getWatchManager().getWatchesForUser(user.getUsername()).iterator(); it.hasNext();) {
                    own = own || ((Watch) it.next()).getId() == watchID;
                }
                // Because of short-circuiting, deleteWatch is called only when the id belongs to
                // the user. Either failure returns ERROR without adding an action error.
                if (!own || !AppConfig.getsConfig().getWatchManager().deleteWatch(watchID)) {
                    return ERROR;
                }
                PreferenceManager.touchCookie(request, response);
                email = feu.getEmail();
                // After a successful delete, the page reloads the watch list, email and profile
                // through loadWatches, whose outcome becomes this method's result.
                return loadWatches();
            } catch (DbException e) {
                // The message includes the requested watch id.
                addActionError("Database error deleting watch '" + watchID + "'");
                return ERROR;
            }
        } else {
            addActionError("User not found");
            return ERROR;
        }
    }
}
