/*
 * Unit-tests the effective permission check with Mockito stubs in place of the license manager,
 * license info and global permission service, which @InjectMocks places into the service under
 * test. Each test calls setupPermissions with one combination of licensed products and granted
 * permissions, then asserts both access checks for USERNAME. Taken together, the cases expect
 * Fisheye access only when the licence says Fisheye and the user holds FISHEYE_USER, and Crucible
 * access only when the licence says Crucible and the user holds CRUCIBLE_USER. One product's
 * permission never grants access to the other.
 */
package com.atlassian.fisheye.user.permissions;

import com.atlassian.crucible.spi.services.GlobalPermissionService;
import com.atlassian.fecru.license.LicenseManager;
import com.evbevex.fisheye.license.LicenseInfo;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Matchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.runners.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class DefaultEffectiveUserPermissionServiceTest {

    /**
     * The only user given permissions; any other name falls through to the catch-all stub that
     * answers false.
     */
    private static final String USERNAME = "TestUser";

    @Mock
    LicenseManager licenseManager;
    @Mock
    LicenseInfo licenseInfo;
    @Mock
    GlobalPermissionService globalPermissionService;

    @InjectMocks
    EffectiveUserPermissionService effectiveUserPermissionService = new DefaultEffectiveUserPermissionService();

    /**
     * Stubs are registered in a fixed order, the broad false answer first and then the
     * exact-argument answers, because Mockito uses the latest stubbing that matches a call, so the
     * specific ones win for USERNAME.
     */
    private void setupPermissions(boolean isFisheyeInstance, boolean isCrucibleInstance, boolean hasFisheyePermission, boolean hasCruciblePermission) {
        // by default nobody has any permission
        Mockito.when(globalPermissionService.hasUserPermissions(Matchers.anyString(), Matchers.any(GlobalPermissionType.class))).thenReturn(false);


        Mockito.when(globalPermissionService.hasUserPermissions(Matchers.eq(USERNAME), Matchers.eq(GlobalPermissionType.FISHEYE_USER))).thenReturn(hasFisheyePermission);
        Mockito.when(globalPermissionService.hasUserPermissions(Matchers.eq(USERNAME), Matchers.eq(GlobalPermissionType.CRUCIBLE_USER))).thenReturn(hasCruciblePermission);
        // Must run before the next two lines: they call getLicenseInfo() on the mock to reach
        // licenseInfo, and without this stub that call returns null and the chained stubbing
        // throws a NullPointerException.
        Mockito.when(licenseManager.getLicenseInfo()).thenReturn(licenseInfo);
        // Equivalent to stubbing licenseInfo.isFishEye() directly, since the chained call returns
        // the licenseInfo mock.
        Mockito.when(licenseManager.getLicenseInfo().isFishEye()).thenReturn(isFisheyeInstance);
        Mockito.when(licenseManager.getLicenseInfo().isCrucible()).thenReturn(isCrucibleInstance);
    }

    @Test
    public void testNoPermissionsOnFisheye() {
        setupPermissions(true, false, false, false);
        Assert.assertFalse(effectiveUserPermissionService.canUserAccessFisheye(USERNAME));
        Assert.assertFalse(effectiveUserPermissionService.canUserAccessCrucible(USERNAME));
    }

    @Test
    public void testNoPermissionsOnCrucible() {
        setupPermissions(false, true, false, false);
        Assert.assertFalse(effectiveUserPermissionService.canUserAccessFisheye(USERNAME));
        Assert.assertFalse(effectiveUserPermissionService.canUserAccessCrucible(USERNAME));
    }

    @Test
    public void testNoPermissionsOnFeCru() {
        setupPermissions(true, true, false, false);
        Assert.assertFalse(effectiveUserPermissionService.canUserAccessFisheye(USERNAME));
        Assert.assertFalse(effectiveUserPermissionService.canUserAccessCrucible(USERNAME));
    }

    @Test
    public void testFePermissionsOnFisheye() {
        setupPermissions(true, false, true, false);
        Assert.assertTrue(effectiveUserPermissionService.canUserAccessFisheye(USERNAME));
        Assert.assertFalse(effectiveUserPermissionService.canUserAccessCrucible(USERNAME));
    }

    @Test
    public void testFePermissionsOnCrucible() {
        // Licensed for Crucible only, so holding just the Fisheye permission gives access to
        // neither product.
        setupPermissions(false, true, true, false);
        Assert.assertFalse(effectiveUserPermissionService.canUserAccessFisheye(USERNAME));
        Assert.assertFalse(effectiveUserPermissionService.canUserAccessCrucible(USERNAME));
    }

    @Test
    public void testFePermissionsOnFeCru() {
        setupPermissions(true, true, true, false);
        Assert.assertTrue(effectiveUserPermissionService.canUserAccessFisheye(USERNAME));
        Assert.assertFalse(effectiveUserPermissionService.canUserAccessCrucible(USERNAME));
    }


    @Test
    public void testCruPermissionOnFisheye() {
        // Licensed for Fisheye only, so holding just the Crucible permission gives access to
        // neither product.
        setupPermissions(true, false, false, true);
        Assert.assertFalse(effectiveUserPermissionService.canUserAccessFisheye(USERNAME));
        Assert.assertFalse(effectiveUserPermissionService.canUserAccessCrucible(USERNAME));
    }

    @Test
    public void testCruPermissionOnCrucible() {
        setupPermissions(false, true, false, true);
        Assert.assertFalse(effectiveUserPermissionService.canUserAccessFisheye(USERNAME));
        Assert.assertTrue(effectiveUserPermissionService.canUserAccessCrucible(USERNAME));
    }

    @Test
    public void testCruPermissionOnFeCru() {
        setupPermissions(true, true, false, true);
        Assert.assertFalse(effectiveUserPermissionService.canUserAccessFisheye(USERNAME));
        Assert.assertTrue(effectiveUserPermissionService.canUserAccessCrucible(USERNAME));
    }

    @Test
    public void testAllPermissionsOnFisheye() {
        setupPermissions(true, false, true, true);
        Assert.assertTrue(effectiveUserPermissionService.canUserAccessFisheye(USERNAME));
        Assert.assertFalse(effectiveUserPermissionService.canUserAccessCrucible(USERNAME));
    }

    @Test
    public void testAllPermissionsOnCrucible() {
        setupPermissions(false, true, true, true);
        Assert.assertFalse(effectiveUserPermissionService.canUserAccessFisheye(USERNAME));
        Assert.assertTrue(effectiveUserPermissionService.canUserAccessCrucible(USERNAME));
    }

    @Test
    public void testAllPermissionsOnFeCru() {
        // The only case where both checks are expected to be true: both products licensed and both
        // permissions held.
        setupPermissions(true, true, true, true);
        Assert.assertTrue(effectiveUserPermissionService.canUserAccessFisheye(USERNAME));
        Assert.assertTrue(effectiveUserPermissionService.canUserAccessCrucible(USERNAME));
    }

    /**
     * Passes only if canUserAccessCrucible throws NullPointerException for a null name, even with
     * every licence and permission stubbed true; the assertTrue never decides the result.
     */
    @Test(expected = NullPointerException.class)
    public void testPermissionsForNullUser() {
        setupPermissions(true, true, true, true);
        Assert.assertTrue(effectiveUserPermissionService.canUserAccessCrucible(null));
    }
}
