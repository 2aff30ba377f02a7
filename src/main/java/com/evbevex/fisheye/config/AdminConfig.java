package com.evbevex.fisheye.config;

import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.util.PasswordHash;

/**
 * The administration settings of the config document.
 */
public class AdminConfig {

    private final ConfigDocument.Config mConfig;

    public AdminConfig(ConfigDocument.Config config) {
        mConfig = config;
    }

    /**
     * Setup is done once an administration password has been set (its hash is stored in the
     * config's admin-hash attribute).
     */
    public boolean haveDoneInitialSetup() {
        return mConfig.isSetAdminHash();
    }

    public void setPassword(String password) {
        mConfig.setAdminHash(PasswordHash.hash(password));
    }

    public boolean checkPassword(String password) {
        return mConfig.isSetAdminHash() && PasswordHash.check(password, mConfig.getAdminHash());
    }
}
