package com.evbevex.crucible.hibernate.upgrade.checks;

import com.evbevex.crucible.hibernate.DBType;

import java.sql.Connection;

/**
 * An upgrade check manager that runs no checks.
 */
public class NoOpUpgradeCheckManager implements UpgradeCheckManager {

    /**
     * Never throws, so an upgrade using this manager always proceeds without post-upgrade checks.
     */
    @Override
    public void runPostUpgradeChecks(final Connection conn, final DBType dbType) throws IllegalStateException {
        // doing nothing on purpose
    }
}
