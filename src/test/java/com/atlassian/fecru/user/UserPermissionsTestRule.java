/*
 * Provides a JUnit resource that, around each use, creates two groups with global permissions and
 * removes them afterwards. Between those steps, tests call its helpers to create a user and add
 * them to one of the groups. Each helper flushes the permission cache so the new membership is
 * seen. Dependencies arrive through the constructor.
 */
package com.atlassian.fecru.user;

import com.atlassian.fisheye.user.permissions.GlobalPermissionManager;
import com.atlassian.fisheye.user.permissions.cache.GlobalPermissionCache;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.user.GroupMembershipManager;
import com.evbevex.fisheye.user.UserManager;

import org.junit.rules.ExternalResource;
import org.springframework.beans.factory.annotation.Autowired;

import static com.atlassian.fecru.user.GroupName.create;
import static com.atlassian.fisheye.user.permissions.GlobalPermissionType.CRUCIBLE_USER;
import static com.atlassian.fisheye.user.permissions.GlobalPermissionType.FISHEYE_USER;
import static com.google.common.base.Preconditions.checkNotNull;

public class UserPermissionsTestRule extends ExternalResource {

    /**
     * The "fe" group gets only FISHEYE_USER in before. The "crc" group gets FISHEYE_USER and
     * CRUCIBLE_USER.
     */
    private static final GroupName FE_GROUP = create("fe");
    private static final GroupName FECRU_GROUP = create("crc");

    @Autowired
    UserManager userManager;
    @Autowired
    private final GlobalPermissionCache globalPermissionCache;
    @Autowired
    GroupMembershipManager groupMembershipManager;
    @Autowired
    GlobalPermissionManager globalPermissionManager;

    /**
     * All four collaborators are assigned here, so the instance is usable as soon as it is built.
     */
    @Autowired
    public UserPermissionsTestRule(GlobalPermissionManager globalPermissionManager,
                                   GlobalPermissionCache globalPermissionCache,
                                   GroupMembershipManager groupMembershipManager,
                                   UserManager userManager) {
        this.globalPermissionManager = globalPermissionManager;
        this.globalPermissionCache = globalPermissionCache;
        this.groupMembershipManager = groupMembershipManager;
        this.userManager = userManager;
    }

    /**
     * Runs before the guarded statement. It creates both groups first, then grants their
     * permissions.
     */
    @Override
    public void before() throws Exception {
        userManager.addGroup(FE_GROUP);
        userManager.addGroup(FECRU_GROUP);
        globalPermissionManager.addPermissionForGroup(FECRU_GROUP, FISHEYE_USER);
        globalPermissionManager.addPermissionForGroup(FECRU_GROUP, CRUCIBLE_USER);
        globalPermissionManager.addPermissionForGroup(FE_GROUP, FISHEYE_USER);
    }

    /**
     * Clears each group's grants and then deletes the group, the reverse of the order in before.
     */
    @Override
    public void after() {
        globalPermissionManager.removeAllPermissionsForGroup(FECRU_GROUP);
        globalPermissionManager.removeAllPermissionsForGroup(FE_GROUP);
        userManager.deleteGroup(FE_GROUP);
        userManager.deleteGroup(FECRU_GROUP);
    }

    /**
     * Uses the username as the display name and as the email as well.
     */
    public FecruUser addFecruUser(String username) throws LicensePolicyException {
        return addFecruUser(username, username, username);
    }

    public FecruUser addFecruUser(String username, String displayName, String email) throws LicensePolicyException {
        return addUser(username, displayName, email, FECRU_GROUP);
    }

    /**
     * Puts the user in the "fe" group, which in before received only FISHEYE_USER.
     */
    public FecruUser addFisheyeUser(String username) throws LicensePolicyException {
        return addFisheyeUser(username, username, username);
    }

    public FecruUser addFisheyeUser(String username, String displayName, String email) throws LicensePolicyException {
        return addUser(username, displayName, email, FE_GROUP);
    }

    private FecruUser addUser(String username,
                              String displayName,
                              String email,
                              GroupName groupMember) throws LicensePolicyException {
        // A user is created only when no licensed user of that name exists. Calling a helper twice
        // with one name reuses the account and just adds another group membership.
        if (!userManager.existsLicensedUser(username)) {
            userManager.addUser(username, displayName, email, username, false);
        }
        groupMembershipManager.addUserToGroup(groupMember, username);
        // Cached permissions are dropped after the membership change, so later permission checks
        // see the new group.
        globalPermissionCache.invalidateAll();
        // If the licensed user still cannot be found, checkNotNull throws a NullPointerException
        // carrying this message.
        return checkNotNull(userManager.getLicensedUser(username), "Failed to create user " + username);
    }
}
