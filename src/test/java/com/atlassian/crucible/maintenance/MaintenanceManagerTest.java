/*
 * Checks that MaintenanceManager nests maintenance requests: it starts up and stays down until
 * each true call has been matched by a false call.
 */
package com.atlassian.crucible.maintenance;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public final class MaintenanceManagerTest {
    @Test
    public void testReentrant() {
        final MaintenanceManager mng = new MaintenanceManager();
        assertFalse(mng.isDownForMaintenance());

        mng.setDownForMaintenance(true);
        assertTrue(mng.isDownForMaintenance());

        mng.setDownForMaintenance(true);
        assertTrue(mng.isDownForMaintenance());

        // One false after two trues still leaves it down.
        mng.setDownForMaintenance(false);
        assertTrue(mng.isDownForMaintenance());

        mng.setDownForMaintenance(false);
        assertFalse(mng.isDownForMaintenance());
    }
}
