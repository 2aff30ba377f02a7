/*
 * Implements the license API with fixed answers except for the user limit, which comes from the
 * constructor and is returned by getMaximumNumberOfUsers. Every text, date, contact, product and
 * type getter returns null, every day count and the license version return 0, and every yes or no
 * check, including expiry, grace period, evaluation and unlimited users, returns false.
 */
package com.evbevex.crucible.util;

import com.atlassian.extras.api.Contact;
import com.atlassian.extras.api.LicenseType;
import com.atlassian.extras.api.Organisation;
import com.atlassian.extras.api.Partner;
import com.atlassian.extras.api.Product;
import com.atlassian.extras.api.ProductLicense;

import java.util.Collection;
import java.util.Date;

public class DummyProductLicense implements ProductLicense {
    /**
     * The only held state; it is not checked, so a negative value such as -1 is reported as given.
     */
    private final int maxUsers;

    /**
     * Delegates with 0, so getMaximumNumberOfUsers reports 0 while isUnlimitedNumberOfUsers still
     * reports false.
     */
    public DummyProductLicense() {
        this(0);
    }

    public DummyProductLicense(int maxUsers) {
        this.maxUsers = maxUsers;
    }

    public int getLicenseVersion() {
        return 0;
    }

    @Override
    public String getDescription() {
        return null;
    }

    public Product getProduct() {
        return null;
    }

    public String getServerId() {
        return null;
    }

    public Partner getPartner() {
        return null;
    }

    public Organisation getOrganisation() {
        return null;
    }

    /**
     * Returns null rather than an empty collection, so iterating the contacts throws a
     * NullPointerException.
     */
    public Collection<Contact> getContacts() {
        return null;
    }

    public Date getCreationDate() {
        return null;
    }

    public Date getPurchaseDate() {
        return null;
    }

    @Override
    public Date getExpiryDate() {
        return null;
    }

    public int getNumberOfDaysBeforeExpiry() {
        return 0;
    }

    public boolean isExpired() {
        return false;
    }

    public Date getGracePeriodEndDate() {
        return null;
    }

    public int getNumberOfDaysBeforeGracePeriodExpiry() {
        return 0;
    }

    public boolean isWithinGracePeriod() {
        return false;
    }

    public boolean isGracePeriodExpired() {
        return false;
    }

    public String getSupportEntitlementNumber() {
        return null;
    }

    public Date getMaintenanceExpiryDate() {
        return null;
    }

    public int getNumberOfDaysBeforeMaintenanceExpiry() {
        return 0;
    }

    public boolean isMaintenanceExpired() {
        return false;
    }

    @Override
    public int getMaximumNumberOfUsers() {
        return maxUsers;
    }

    /**
     * Fixed at false, so a caller deciding between the limit and unlimited access always uses
     * maxUsers.
     */
    @Override
    public boolean isUnlimitedNumberOfUsers() {
        return false;
    }

    @Override
    public boolean isEvaluation() {
        return false;
    }

    public boolean isSubscription() {
        return false;
    }

    public LicenseType getLicenseType() {
        return null;
    }

    @Override
    public String getProperty(String s) {
        return null;
    }
}
