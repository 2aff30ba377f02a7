/*
 * Adds request path-info handling to review actions. The path is stored without a leading slash
 * and parsed lazily into a FishEyePathInfo. A wayback jump request rewrites the path as the
 * request's wayback command followed by the URL-encoded full path.
 */
package com.evbevex.crucible.actions;

import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.fisheye.web.FishEyePathInfo;
import com.evbevex.fisheye.web.WaybackSpec;
import com.evbevex.fisheye.web.tags.ExpressionUtil;

public class PathInfoBaseAction extends ReviewBaseAction {

    protected String actionPathInfo;
    private boolean waybackJump;
    private FishEyePathInfo pi;

    public String getActionPathInfo() {
        return actionPathInfo;
    }

    public FishEyePathInfo getPathInfo() {
        // Parsed once and kept; a later setActionPathInfo does not rebuild this cached object.
        if (pi == null)
            pi = new FishEyePathInfo(actionPathInfo);
        return pi;
    }

    public void setActionPathInfo(String actionPathInfo) {
        // Only one leading slash is removed, and a null argument would throw here.
        if (actionPathInfo.startsWith("/"))
            actionPathInfo = actionPathInfo.substring(1);
        this.actionPathInfo = actionPathInfo;
    }

    /**
     * Only the presence of the parameter matters; its value is ignored.
     */
    public void setWbjump(String wbjump) {
        waybackJump = true;
    }

    // Returns true if a jump was done.
    protected boolean handleWaybackJump() {
        if (waybackJump) {
            FishEyePathInfo pi = this.getPathInfo();
            WaybackSpec wbSpec = WaybackSpec.fromRequest(CrucibleFilter.getRequest());
            // The full path is taken from the parsed path info before the rewrite;
            // setActionPathInfo then drops any leading slash from the new value.
            String urlsuffix = wbSpec.getUrlCommand() + "/" + ExpressionUtil.urlEncode(pi.getFullPath().getPath());
            this.setActionPathInfo(urlsuffix);
            return true;
        } else {
            return false;
        }
    }
}
