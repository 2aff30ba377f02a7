/*
 * Wraps a decoded license and, once in the constructor, reads the max-users property into a limit
 * flag and count that the two getters return unchanged.
 */
package com.evbevex.fisheye.license;

import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.StringUtil;
import com.evbevex.license.EvbevexLicense;

import java.io.File;

public class FishEyeLicense extends EvbevexLicenseWrapper {
    public static final String FREE_UPGRADES_SPAN_KEY = "fisheye.upgradespan";
    public static final String MAX_USERS_KEY = "fisheye.maxusers";

    private boolean maxUsersLimited = false;
    private int maxUsers;

    public FishEyeLicense(EvbevexLicense evbevexLicense, File source) {
        super(evbevexLicense, source);
        setupProps();
    }

    private void setupProps() {
        String s = getProperty(MAX_USERS_KEY);
        if (!StringUtil.nullOrEmpty(s)) {
            maxUsersLimited = true;
            try {
                maxUsers = Integer.parseInt(s);
                // Zero, or a value at or above the sentinel, turns the limit off again; "50" stays
                // limited at 50, while "10000" and "0" are unlimited.
                if (maxUsers >= UNLIMITED_MAX_USERS_SENTINEL || maxUsers == 0) {
                    maxUsersLimited = false;
                }
            } catch (NumberFormatException e) {
                // On a non-numeric value the flag stays true from above and maxUsers keeps its
                // default of zero.
                Logs.APP_LOG.warn("Problem parsing license: " + MAX_USERS_KEY, e);
            }
        }
    }

    public boolean isNumberOfUsersLimited() {
        return maxUsersLimited;
    }

    public int getMaxNumberOfUsers() {
        return maxUsers;
    }
}
