package com.evbevex.license;

import java.util.Iterator;
import java.util.Properties;

/**
 * A decoded license: the product, its holder, expiry times (0 when the license does not expire or
 * terminate) and the properties it grants.
 */
public class EvbevexLicense {

    public static final String ISSUED_KEY = "license.issued";
    public static final String MAINTENANCE_EXPIRY_KEY = "license.maintenance.expiry";
    public static final String SEATS_KEY = "license.seats";
    public static final String ID_KEY = "license.id";

    private final String productName;
    private final String licenseName;
    private final String supportedVersions;
    private final long softExpiry;
    private final long hardExpiry;
    private final Properties props;

    public EvbevexLicense(String productName, String licenseName, String supportedVersions,
                          long softExpiry, long hardExpiry, Properties props) {
        this.productName = productName;
        this.licenseName = licenseName;
        this.supportedVersions = supportedVersions;
        this.softExpiry = softExpiry;
        this.hardExpiry = hardExpiry;
        this.props = props;
    }

    /**
     * Copies the fields but shares the same Properties object, so a property changed through one
     * license shows in the other.
     */
    public EvbevexLicense(EvbevexLicense license) {
        this(license.productName, license.licenseName, license.supportedVersions,
                license.softExpiry, license.hardExpiry, license.props);
    }

    public String getProductName() {
        return productName;
    }

    public String getLicenseName() {
        return licenseName;
    }

    public String getProperty(String key) {
        return props.getProperty(key);
    }

    public Iterator getPropertyKeys() {
        return props.keySet().iterator();
    }

    public boolean expires() {
        // A soft expiry of 0 means the license never expires.
        return softExpiry != 0;
    }

    public long getSoftExpiry() {
        return softExpiry;
    }

    public long getHardExpiry() {
        return hardExpiry;
    }

    public boolean isExpired() {
        // Compared with currentTimeMillis, so expiry times are epoch milliseconds. At exactly
        // softExpiry the license is not yet expired.
        return expires() && System.currentTimeMillis() > softExpiry;
    }

    public boolean isTerminated() {
        // A hard expiry of 0 means the license never terminates, whatever softExpiry holds.
        return hardExpiry != 0 && System.currentTimeMillis() > hardExpiry;
    }

    public long getIssuedTime() {
        return getLongProperty(ISSUED_KEY);
    }

    public boolean maintenanceExpires() {
        // Only the presence of the key counts. An unparseable value still counts as expiring, and
        // getMaintExpiry then gives 0, so isMaintenanceExpired is true.
        return getProperty(MAINTENANCE_EXPIRY_KEY) != null;
    }

    public long getMaintExpiry() {
        return getLongProperty(MAINTENANCE_EXPIRY_KEY);
    }

    public boolean isMaintenanceExpired() {
        return maintenanceExpires() && System.currentTimeMillis() > getMaintExpiry();
    }

    public int getSeats() {
        // A narrowing cast, so a value above Integer.MAX_VALUE wraps: 4294967297 becomes 1.
        return (int) getLongProperty(SEATS_KEY);
    }

    public String getPublicID() {
        return getProperty(ID_KEY);
    }

    private long getLongProperty(String key) {
        try {
            String s = getProperty(key);
            // A missing key and a non-numeric value both give 0. Surrounding whitespace is trimmed
            // before parsing.
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
