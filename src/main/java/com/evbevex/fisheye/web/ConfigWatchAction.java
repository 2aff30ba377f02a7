/*
 * Shows and updates the current user's watch on a repository path, then forwards to
 * watchconfig.jsp. The wayback spec is taken from the path info on first view or from the form on
 * resubmit, and an empty spec counts as none. Watch handling runs only for a logged-in user with
 * watches enabled. It looks up a watch matching the spec, then one without a spec, and on resubmit
 * adds or removes a watch according to the submitted action. Path, login and dropdown attributes
 * are always set.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cvsrep.RCSParser;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.FEUser;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class ConfigWatchAction extends BaseAction {

    public BaseAction handleRequest() throws ServletException, IOException, DbException, RCSParser.ParseException {
        HttpServletRequest req = getRequest();

        UserManager um = AppConfig.getsConfig().getUserManager();
        UserLogin user = um.getCurrentUser(req);
        final boolean loggedIn = (user != null);
        final Path fpath = getPathInfo().getFullPath();

        String cpath = req.getParameter("cpath");
        if (cpath == null) {
            cpath = fpath.getPath();
        }

        // A missing isWatchesEnabled attribute means watches are off, and the whole watch block is
        // skipped.
        Boolean watchStatus = (Boolean)req.getAttribute("isWatchesEnabled");
        boolean watchesEnabled = false;
        if (watchStatus != null) {
            watchesEnabled = watchStatus.booleanValue();
        }

        // get any previous settings that might apply.
        String submitted = req.getParameter("submitted");
        // The submitted parameter doubles as the action: "add" adds a watch, and any other value
        // removes it.
        final boolean resubmitted = (submitted != null);

        if (!resubmitted) {
            mWB = WaybackSpec.fromPathInfo(getPathInfo());
        } else { // get it from the request
            mWB = WaybackSpec.fromRequest(req);
        }
        if (mWB != null) {
            // an empty spec is treated as no spec at all
            if (mWB.isNoOp()) mWB = null;
            else getRequest().setAttribute("wbSpec", mWB);
        }

        if( loggedIn && watchesEnabled) {
            boolean addWatch = false;
            if( resubmitted ) {
                // we will add a watch if the submitted action is "add"
                addWatch = submitted.equals("add");
            }

            // get the active watch
            WatchManager wm = AppConfig.getsConfig().getWatchManager();
            // The lookup first matches the exact spec, which may be null.
            Watch currentWatch = wm.getWatch(user.getUsername(), getPathInfo().getRepository().getName(), getPathInfo().getLocalPath(),mWB);
            if( currentWatch == null ) {
                // look for a watch without a wayback spec
                currentWatch = wm.getWatch(user.getUsername(), getPathInfo().getRepository().getName(), getPathInfo().getLocalPath());
                // on resubmit, delete that watch
                if (currentWatch != null && resubmitted) {
                    // On resubmit a watch without a spec is deleted, so adding a watch with a
                    // branch spec replaces an older watch that had none.
                    wm.deleteWatch(currentWatch.getId());
                }
            }

            // if the user is adding or removing a watch,
            // make the current watch reflect that
            if( resubmitted ) {
                if( addWatch ) {
                    // The page then shows the newly added watch.
                    currentWatch = wm.addWatch(user.getUsername(), getPathInfo().getRepository().getName(), getPathInfo().getLocalPath(), mWB);
                } else {
                    // Removal is by user, repository and path, and currentWatch is cleared so the
                    // page shows no watch.
                    wm.deleteWatch(user.getUsername(), getPathInfo().getRepository().getName(), getPathInfo().getLocalPath());
                    currentWatch = null;
                }
            }

            if( currentWatch != null ) {
                req.setAttribute("currentWatch", currentWatch);
            }

            UserProfileManager pm = AppConfig.getsConfig().getUserProfileManager();
            UserProfile up = pm.getProfile(user.getUsername());
            FEUser feu = um.getUser(user.getUsername());

            // The profile and the user are exposed together, and only when a profile exists.
            if (up != null) {
                req.setAttribute("userProfile", up);
                req.setAttribute("user", feu);
            }
        }

        req.setAttribute("path", getPathInfo().getLocalPath());
        req.setAttribute("fpath", fpath);
        req.setAttribute("cpath", cpath);
        req.setAttribute("loggedIn", Boolean.valueOf(loggedIn));
        setupWaybackDropdowns();
        // Cookies travel in headers, so this must come before the forward writes and commits the
        // response.
        PreferenceManager.touchCookie(req, getResponse());
        req.getRequestDispatcher("/WEB-INF/jsp/watchconfig.jsp").forward(req, getResponse());

        return null;
    }

}
