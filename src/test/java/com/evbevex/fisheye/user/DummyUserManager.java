/*
 * UserManager with no behaviour, for tests. Void methods other than updateUser do nothing. Most
 * other methods return null, false, an empty list or an empty Optional, while addUser,
 * canUpdateUser and updateUser throw UnsupportedOperationException. No state is kept, so calls in
 * any order give the same answers. It suits code under test that needs a UserManager but does not
 * depend on real user or group data.
 */
package com.evbevex.fisheye.user;

import com.atlassian.crucible.spi.services.NotFoundException;
import com.atlassian.fecru.page.Page;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.GroupName;
import com.evbevex.crucible.model.Principal;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.rep.RepositoryHandle;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;

public  class DummyUserManager implements UserManager {
    public void reload(ConfigDocument.Config config) throws ConfigException {
    }

    @Override
    public UserLogin validateCurrentUser(HttpServletRequest req, HttpServletResponse response) {
        return null;
    }

    @Override
    public UserLogin getCurrentUser(HttpServletRequest req) {
        return null;
    }

    public UserLogin getCurrentUser(JspContext ctx) {
        return null;
    }

    public LoginCookie preCookUrl(HttpServletRequest req, String uri, boolean allowRecursive) {
        return null;
    }

    @Override
    public UserLogin login(HttpServletRequest req, HttpServletResponse resp, String username, String password, boolean rememberme) throws LicensePolicyException {
        return null;
    }

    /**
     * Always false, so no user is ever treated as locked out by failed attempts.
     */
    public boolean hasUserExceededLoginAttempts(String userName) {
        return false;
    }

    public UserLogin login(HttpServletRequest req, HttpServletResponse resp, LoginCookieToken given) {
        return null;
    }

    public UserLogin tryRequestDelegatedLogin(HttpServletRequest request, HttpServletResponse response) throws LicensePolicyException {
        return null;
    }

    public UserLogin createTrustedUserLogin(String username, boolean forceExactMatch, boolean allowAutoAdd) throws LicensePolicyException {
        return null;
    }

    @Override
    public UserLogin createTrustedUserLogin(String username) throws LicensePolicyException {
        return null;
    }

    public void logout(HttpServletRequest req, HttpServletResponse resp) {
    }

    public void logout2(HttpServletRequest req, HttpServletResponse resp, boolean clearRemember, boolean clearPrecooked) {
    }

    public void logout2User(String username, boolean clearRemember, boolean clearPrecooked) {
    }

    /**
     * Both makeSecureRnd overloads return null, whatever length is asked for.
     */
    public String makeSecureRnd() {
        return null;
    }

    public String makeSecureRnd(int length) {
        return null;
    }

    @Override
    public List<String> getAllEnabledUsernames() {
        return Collections.emptyList();
    }

    @Override
    public List<String> getAllLicensedUsernames() {
        return null;
    }

    @Override
    public boolean groupExists(GroupName group) {
        return false;
    }

    /**
     * Reports no group through an empty Optional, matching groupExists returning false. addGroup
     * and ensureGroupExists return null instead.
     */
    public Optional<GroupInfo> getGroupInfo(GroupName group) { return Optional.empty(); }

    @Override
    public GroupInfo addGroup(GroupName group) {
        return null;
    }

    @Override
    public void deleteGroup(GroupName group) {
    }

    public List<FecruUser> getLicensedUsers() {
        return null;
    }

    @Override
    public Page<FecruUser> searchUsers(UserSearchCriteria userSearchCriteria, PageRequest pageRequest) {
        return null;
    }

    /**
     * Returns null rather than an empty Page, as searchUsers does.
     */
    public Page<GroupInfo> searchGroups(GroupSearchCriteria userSearchCriteria, PageRequest pageRequest) {
        return null;
    }

    @Override
    public void renameUser(String oldname, String newname) {
    }

    @Override
    public FecruUser addUser(
            String username,
            String displayName,
            String email,
            String password,
            boolean addToDefaultGroups
    ) throws LicensePolicyException {
        // Throws for any input instead of returning null, so a test that reaches user creation
        // fails at once.
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void changePassword(String username, String newPassword) {
    }

    @Override
    public void resetPassword(String username, String newPassword) {
    }

    @Override
    public boolean canUpdateUser(String username) {
        // canUpdateUser and updateUser throw as well, unlike the other boolean checks here, which
        // answer false.
        throw new UnsupportedOperationException("Not implemented");
    }

    public void updateUser(String username, String displayName, String email) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void requestPasswordReset(String user, String passwordResetSRnd) {
    }

    /**
     * Every user lookup reports absence: both exists checks give false, getEnabledUser gives an
     * empty Optional, and the getUser and getLicensedUser methods give null.
     */
    @Override
    public boolean existsLicensedUser(String username) {
        return false;
    }

    @Override
    public boolean existsEnabledUser(String username) {
        return false;
    }

    public Optional<FecruUser> getEnabledUser(String username) {
        return Optional.empty();
    }

    @Override
    public GroupInfo ensureGroupExists(GroupName group) throws NotFoundException {
        return null;
    }

    @Override
    public FecruUser getLicensedUser(String username) {
        return null;
    }

    @Override
    public FecruUser getLicensedUser(int userKey) {
        return null;
    }

    @Override
    public FecruUser getUser(String username) {
        return null;
    }

    @Override
    public FecruUser getUserById(int userKey) {
        return null;
    }

    @Override
    public String getUsernameByEmail(String email) {
        return null;
    }

    @Override
    public void deleteUserFully(String username) {
    }

    /**
     * The methods that delete users and their committer mappings return false for any input and
     * change nothing.
     */
    public boolean deleteUserAndRemoveCommitterMappings(String username) {
        return false;
    }

    public boolean deleteMultipleUsersAndRemoveCommitterMappings(List<String> usernames) {
        return false;
    }

    public void deleteUser(String deactivateUser, boolean removeUserMappings) {
    }

    /**
     * Access, Crucible and privilege checks all answer false, so any guarded path sees the user as
     * refused.
     */
    @Override
    public boolean hasPermissionToAccess(Principal user, RepositoryHandle handle) {
        return false;
    }

    @Override
    public boolean isCrucibleEnabled(String username) {
        return false;
    }

    public boolean isLoginPossible() {
        return false;
    }

    @Override
    public boolean hasSysAdminPrivileges(String username) {
        return false;
    }

    @Override
    public boolean hasSysAdminPrivileges(HttpServletRequest request) {
        return false;
    }

    public FecruUser getUserFor(Principal user) {
        return null;
    }

    @Override
    public boolean isValidPassword(String password, String passwordHash) {
        // Returns false for every password and hash pair, so no password ever matches.
        return false;
    }

    @Override
    public Auth getAuthenticationProvider() {
        return null;
    }

    /**
     * Name validation rejects every user name, and isGroupNameValid below rejects every group
     * name.
     */
    @Override
    public boolean isUserNameValid(String userName) {
        return false;
    }

    public boolean isGroupNameValid(String groupName) {
        return false;
    }

    /**
     * No group is an admin group, and setAdminGroup records nothing, so a later call still returns
     * false.
     */
    public boolean isAdminGroup(GroupName group) {
        return false;
    }

    public void setAdminGroup(GroupName group, boolean isAdmin) {
    }

    public boolean isPasswordlessAuthenticationEnabled() {
        return false;
    }

    @Override
    @Nullable
    public java.security.Principal resolve(String username) {
        return null;
    }

    @Override
    public void resetFailedLoginAttempts(String username) {
    }
}
