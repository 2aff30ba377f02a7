/*
 * Wraps a decoded license and reports its seat count as the Crucible user limit. Only a seat count
 * above zero and below the unlimited sentinel counts as limited.
 */
package com.evbevex.fisheye.license;

import com.evbevex.license.EvbevexLicense;

import java.io.File;

public class CrucibleLicense extends EvbevexLicenseWrapper {

    public CrucibleLicense(EvbevexLicense evbevexLicense, File source) {
        super(evbevexLicense, source);
    }

    public int getMaxCrucibleUsers() {
        return getSeats();
    }

    public boolean isNumberOfUsersLimited() {
        return getSeats() > 0 && getSeats() < UNLIMITED_MAX_USERS_SENTINEL;
    }
}
