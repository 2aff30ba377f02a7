/*
 * Adds application rules on top of a decoded license: a grace period after issue before hassling,
 * an upgrade cutoff, and a check of a fixed build date against that cutoff. The cutoff comes from
 * maintenance expiry or, failing that, from the issue time plus an upgrade-span property.
 * validateForCurrentBuild gets the cutoff from getLatestBuildAllowed, compares it with
 * getOurBuildDate allowing one week of slack, and throws with the text from
 * getInvalidBuildMessage. Subclasses share the unlimited-users sentinel and read flags through
 * getBooleanProperty.
 */
package com.evbevex.fisheye.license;

import com.evbevex.fisheye.util.DateHelper;
import com.evbevex.license.EvbevexLicense;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * So we can wrap Evbevex licenses and do application specific things to them. 
 */
public abstract class EvbevexLicenseWrapper extends EvbevexLicense {
    /**
     * Subclasses treat a seat or user count at or above this value as no limit.
     */
    protected final int UNLIMITED_MAX_USERS_SENTINEL = 10000; // This means UNLIMITED !!

    private final File licenseFile;

    protected EvbevexLicenseWrapper(EvbevexLicense evbevexLicense, File source) {
        super(evbevexLicense);
        this.licenseFile = source;
    }

    public File getLicenseFile() {
        return licenseFile;
    }

    // Get shouldHassle from the internal EvbevexLicense, accounting for a grace period after issue
    public boolean getShouldHassle() {
        if ( !expires() )
            return false;
        if ( isExpired() )
            return true;

        // Fourteen days in milliseconds, 1,209,600,000; a license issued at time T starts hassling
        // once now passes T + 1,209,600,000.
        long grace = 1000L * 60 * 60 * 24 * 14;
        long now = System.currentTimeMillis();
        long begin = getIssuedTime();
        return begin + grace < now;
    }

    protected long getOurBuildDate() throws LicenseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date date = df.parse("2008-07-31");
            return date.getTime();
        } catch (ParseException e) {
            throw new LicenseException("Error parsing internal license date");
        }
    }

    public Long getLatestBuildAllowed() throws LicenseException {
        // Maintenance expiry takes priority when present; otherwise null from the span lookup
        // means upgrades have no cutoff. Example: issued at 1,000 ms with span 500 gives a cutoff
        // of 1,500.
        if (maintenanceExpires()) {
            return getMaintExpiry();
        } else {
            Long span = getUpgradeSpan();
            return span != null ? getIssuedTime() + span : null;
        }
    }

    private Long getUpgradeSpan() throws LicenseException {
        // The span is taken as milliseconds added straight to the issue time, and a non-numeric
        // value fails with LicenseException rather than being ignored.
        String s = getProperty(FishEyeLicense.FREE_UPGRADES_SPAN_KEY);
        if (s == null) return null;
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
            throw new LicenseException("Internal license problem, span not int", e);
        }
    }

    public String getOwnerStatement() {
        return getProperty("owner");
    }

    public void validateForCurrentBuild() throws LicenseException {
        Long latestBuildAllowed = getLatestBuildAllowed();
        if (latestBuildAllowed != null) {
            long buildDate = getOurBuildDate();
            final long slack = 1000L * 60 * 60 * 24 * 7; // one week's grace
            // The build fails only when it is more than a week past the cutoff: with cutoff C, a
            // build at C plus 6 days passes and at C plus 8 days throws.
            if ( buildDate > latestBuildAllowed + slack ) {
                throw new LicenseException(getInvalidBuildMessage(latestBuildAllowed));
            }
        }
    }

    public String getInvalidBuildMessage() {
        Long latestBuildAllowed = null;
        try {
            // A lookup failure is swallowed, so the message falls back to null, the same as when
            // there is no cutoff.
            latestBuildAllowed = getLatestBuildAllowed();
        } catch (LicenseException e) {
            /* ignored */
        }
        return getInvalidBuildMessage(latestBuildAllowed);
    }

    public String getInvalidBuildMessage(Long latestBuildAllowed) {
        if (latestBuildAllowed == null) {
            return null;
        } else {
            return "Upgrades for your " + getProductName() + " license ended " +
                    DateHelper.toGmtString(new Date(latestBuildAllowed)) +
                    ", and this version was built " + "2008-07-31";
        }
    }


    // show the "license to" notline in the footer if specified, or if we are in eval mode.
    public boolean getShowOwnerInFooter() {
        return getBooleanProperty("owner.verbose1") || expires();
    }

    protected boolean getBooleanProperty(String key) {
        String v = getProperty(key);
        // Comparing from the literal side accepts a null value, so a missing key reads as false;
        // only "true" in any letter case counts.
        return "true".equalsIgnoreCase(v);
    }
}
