/*
 * Combines a FishEye license, which most methods use without a null check, with an optional
 * Crucible license, and answers each question about the pair. Boolean checks are true if either
 * license qualifies. Expiry and cutoff values take the earliest among the licenses that define
 * one, reporting "none" as 0, null or a very large day count depending on the method. The date
 * getters feed display text such as the maintenance countdown and the renewal notice.
 */
package com.evbevex.fisheye.license;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.util.StringUtil;

import java.io.File;
import java.util.Date;

/**
 * Contains validated license information from one or more Evbevex licenses
 */
public class LicenseInfo {

    private final FishEyeLicense feLicense;
    private final CrucibleLicense cruLicense;

    private final String renewMessage = "You can renew your license at <a href=\"http://www.atlassian.com/fisheye/renew\">http://www.atlassian.com/fisheye/renew</a>";

    private final int MAX_DAYS_BEFORE_RENEWAL_MESSAGE = 30;
    /**
     * Milliseconds per day held as a double, so the division in getDaysUntilMaintExpiry keeps the
     * fraction that Math.ceil then rounds up.
     */
    private static final double A_DAY = 1000 * 60 * 60 * 24;

    public LicenseInfo(FishEyeLicense feLicense, CrucibleLicense cruLicense) {
        this.feLicense = feLicense;
        this.cruLicense = cruLicense;
    }

    /**
     * Ensures that the licenses are valid for the current build and that there is a Crucible license with seats
     * if this is a Crucible server.
     *
     * @param isCrucible whether or not this is a CRU instance.
     * @throws LicenseException thrown if a license is missing or not valid for the current build.
     */
    public void validate(boolean isCrucible) throws LicenseException {
        // This runs before any use of cruLicense below, so a Crucible server fails here with a
        // clear message rather than later.
        if (isCrucible && (cruLicense == null))
            throw new LicenseException("You need a Crucible license to run Crucible.");

        feLicense.validateForCurrentBuild();

        if (isCrucible) {
            cruLicense.validateForCurrentBuild();
            int maxUsers = cruLicense.getSeats();
            // Zero seats is rejected here, even though CrucibleLicense itself treats zero as
            // unlimited.
            if (maxUsers == 0) {
                throw new LicenseException("Due to a change in the licencing mechanism, you will need to re-download your license from the Atlassian website.");
            }
        }
    }

    public String getProductName() {
        // The Crucible name is used whenever a Crucible license is present.
        return cruLicense != null ? cruLicense.getProductName() : feLicense.getProductName();
    }

    // detected by a non-trivial index.jsp in the content directory of app home
    public boolean isJspSourceEdition() {
        File index_jsp = new File(AppConfig.getAppHome(), "content/index.jsp");
        // A length above one byte rules out an empty or one-character file.
        return index_jsp.isFile() && index_jsp.length() > 1;
    }

    public FishEyeLicense getFisheyeLicense() {
        return feLicense;
    }

    public CrucibleLicense getCrucibleLicense() {
        return cruLicense;
    }

    public boolean isTerminated() {
        return feLicense.isTerminated() || (cruLicense != null && cruLicense.isTerminated());
    }

    public boolean isExpired() {
        return feLicense.isExpired() || (cruLicense != null && cruLicense.isExpired());
    }

    public boolean isMaintenanceExpired() {
        return feLicense.isMaintenanceExpired() || (cruLicense != null && cruLicense.isMaintenanceExpired());
    }

    public boolean expires() {
        return feLicense.expires() || (cruLicense != null && cruLicense.expires());
    }

    public boolean getExpires() {
        return expires();
    }

    public long getSoftExpiry() {
        // MAX_VALUE means no expiring license has been seen; if it is still there, 0 is returned.
        // FishEye at 5,000 and Crucible at 3,000 give 3,000.
        long val = Long.MAX_VALUE;
        if (feLicense.expires())
            val = feLicense.getSoftExpiry();
        if (cruLicense != null && cruLicense.expires())
            val = Math.min(val, cruLicense.getSoftExpiry());
        return val == Long.MAX_VALUE ? 0 : val;
    }

    public String getRenewMessage() {
        return renewMessage;
    }

    public boolean getShowExpiryMessage() {
        // Also true once maintenance has passed, because the day count is then zero or negative.
        return getDaysUntilMaintExpiry() <= MAX_DAYS_BEFORE_RENEWAL_MESSAGE;
    }

    public String getExpiryMessage() {
        String message;
        if (isMaintenanceExpired()) {
            message = "Your maintenance has expired.";
        } else {
            int days = getDaysUntilMaintExpiry();
            message = "You have " + StringUtil.pluralise(days, "day", "days") + " before your maintenance expires.";
        }
        return message;
    }

    public int getDaysUntilMaintExpiry() {
        long expiry = Long.MAX_VALUE;
        if (feLicense.maintenanceExpires())
            expiry = feLicense.getMaintExpiry();
        if (cruLicense != null && cruLicense.maintenanceExpires())
            expiry = Math.min(expiry, cruLicense.getMaintExpiry());
        // Partial days round up: 1.2 days left shows as 2 and 0.5 as 1. If neither license has a
        // maintenance expiry, the count is huge and no message shows.
        return (int) Math.ceil((expiry - System.currentTimeMillis()) / A_DAY);
    }

    public long getHardExpiry() {
        // Same earliest-of rule as getSoftExpiry, with 0 when neither license expires.
        long val = Long.MAX_VALUE;
        if (feLicense.expires())
            val = feLicense.getHardExpiry();
        if (cruLicense != null && cruLicense.expires())
            val = Math.min(val, cruLicense.getHardExpiry());
        return val == Long.MAX_VALUE ? 0 : val;
    }

    public Date getSoftExpiryValue() {
        return new Date(getSoftExpiry());
    }

    public Date getHardExpiryValue() {
        return new Date(getHardExpiry());
    }

    public String getOwnerStatement() {
        // Crucible's owner text is used only when its own footer flag holds; otherwise FishEye's
        // is returned.
        if (cruLicense != null && cruLicense.getShowOwnerInFooter())
            return cruLicense.getOwnerStatement();
        return feLicense.getOwnerStatement();
    }

    public String getPublicID() {
        return feLicense.getPublicID();
    }

    public boolean getShowOwnerInFooter() {
        return feLicense.getShowOwnerInFooter() || cruLicense != null && cruLicense.getShowOwnerInFooter();
    }

    private Long getLatestBuildAllowed() throws LicenseException {
        Long feLatest = feLicense.getLatestBuildAllowed();
        Long cruLatest = cruLicense == null? null: cruLicense.getLatestBuildAllowed();
        // Null means that license has no cutoff, so the other decides; with both present the
        // earlier cutoff wins, e.g. 900 and 700 give 700.
        if (feLatest == null) return cruLatest;
        if (cruLatest == null) return feLatest;
        return Math.min(feLatest, cruLatest);
    }

    public Date getLatestBuildAllowedValue() throws LicenseException {
        Long latest = getLatestBuildAllowed();
        return latest == null? null: new Date(latest);
    }

    public boolean getShouldHassle() {
        return feLicense.getShouldHassle() || (cruLicense != null && cruLicense.getShouldHassle());
    }
}
