/*
 * Test-only extension of UserManager that adds two switches, doReturnUser and doNotReturnUser, and
 * gives every other method it lists a default body that throws UnsupportedOperationException. An
 * implementing test class therefore only has to write the switches plus whatever UserManager
 * methods are left without a body here. Any test that wanders into login, group, password, search
 * or deletion code fails at once instead of getting a quiet default answer. The interface keeps no
 * state of its own, so implementations hold whatever flag the switches set.
 */
package com.atlassian.fecru.oauth;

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
import com.evbevex.fisheye.user.Auth;
import com.evbevex.fisheye.user.GroupInfo;
import com.evbevex.fisheye.user.GroupSearchCriteria;
import com.evbevex.fisheye.user.LoginCookie;
import com.evbevex.fisheye.user.LoginCookieToken;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.user.UserSearchCriteria;

import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;

public interface OAuthTestUserManager extends UserManager {
    /**
     * Left abstract, so each implementation decides what the switch changes;
     * TestPrincipalResolverUserManager sets its flag so that resolve returns a principal.
     */
    void doReturnUser();

    /**
     * Counterpart of doReturnUser; in TestPrincipalResolverUserManager it makes resolve return
     * null for every username.
     */
    void doNotReturnUser();

    /**
     * Throws on any call, including a failed-login reset, so a test that unexpectedly reaches this
     * path shows up as an error rather than passing by accident.
     */
    @Override
    default void resetFailedLoginAttempts(String username) {
        throw new UnsupportedOperationException();
    }

    /**
     * Configuration reload is not supported either; only the unchecked
     * UnsupportedOperationException comes out, never the declared ConfigException.
     */
    default void reload(ConfigDocument.Config config) throws ConfigException {
        throw new UnsupportedOperationException();
    }

    @Override
    default UserLogin validateCurrentUser(HttpServletRequest req, HttpServletResponse response) {
        throw new UnsupportedOperationException();
    }

    @Override
    default UserLogin getCurrentUser(HttpServletRequest req) {
        throw new UnsupportedOperationException();
    }

    /**
     * JSP-context overload of getCurrentUser; both overloads throw, so neither servlet nor page
     * code can obtain a current user from this stub.
     */
    default UserLogin getCurrentUser(JspContext ctx) {
        throw new UnsupportedOperationException();
    }

    default LoginCookie preCookUrl(HttpServletRequest req, String uri, boolean allowRecursive) {
        throw new UnsupportedOperationException();
    }

    /**
     * Password login throws before any license check could raise LicensePolicyException, whatever
     * the credentials or rememberme flag.
     */
    @Override
    default UserLogin login(HttpServletRequest req,
                            HttpServletResponse resp,
                            String username,
                            String password,
                            boolean rememberme) throws LicensePolicyException {
        throw new UnsupportedOperationException();
    }

    default boolean hasUserExceededLoginAttempts(String userName) {
        throw new UnsupportedOperationException();
    }

    default UserLogin login(HttpServletRequest req, HttpServletResponse resp, LoginCookieToken given) {
        throw new UnsupportedOperationException();
    }

    default UserLogin tryRequestDelegatedLogin(HttpServletRequest request, HttpServletResponse response) throws LicensePolicyException {
        throw new UnsupportedOperationException();
    }

    /**
     * Both createTrustedUserLogin overloads throw, so a trusted login cannot be created regardless
     * of the exact-match or auto-add flags.
     */
    default UserLogin createTrustedUserLogin(String username, boolean forceExactMatch, boolean allowAutoAdd) throws LicensePolicyException {
        throw new UnsupportedOperationException();
    }

    @Override
    default UserLogin createTrustedUserLogin(String username) throws LicensePolicyException {
        throw new UnsupportedOperationException();
    }

    default void logout(HttpServletRequest req, HttpServletResponse resp) {
        throw new UnsupportedOperationException();
    }

    default void logout2(HttpServletRequest req, HttpServletResponse resp, boolean clearRemember,
                         boolean clearPrecooked) {
        throw new UnsupportedOperationException();
    }

    default void logout2User(String username, boolean clearRemember, boolean clearPrecooked) {
        throw new UnsupportedOperationException();
    }

    /**
     * Neither makeSecureRnd overload returns a value, so a test that depends on random tokens from
     * this manager fails here.
     */
    default String makeSecureRnd() {
        throw new UnsupportedOperationException();
    }

    default String makeSecureRnd(int length) {
        throw new UnsupportedOperationException();
    }

    /**
     * Listing methods throw rather than returning an empty collection, so callers cannot mistake
     * the stub for a system that simply has no users.
     */
    @Override
    default List<String> getAllEnabledUsernames() {
        throw new UnsupportedOperationException();
    }

    @Override
    default Iterable<String> getAllLicensedUsernames() {
        throw new UnsupportedOperationException();
    }

    @Override
    default boolean groupExists(GroupName group) {
        throw new UnsupportedOperationException();
    }

    default Optional<GroupInfo> getGroupInfo(GroupName group) {
        throw new UnsupportedOperationException();
    }

    @Override
    default GroupInfo addGroup(GroupName group) {
        throw new UnsupportedOperationException();
    }

    @Override
    default void deleteGroup(GroupName group) {
        throw new UnsupportedOperationException();
    }

    default List<FecruUser> getLicensedUsers() {
        throw new UnsupportedOperationException();
    }

    /**
     * Searches throw for any criteria and page request; no Page object is ever built.
     */
    @Override
    default Page<FecruUser> searchUsers(UserSearchCriteria userSearchCriteria, PageRequest pageRequest) {
        throw new UnsupportedOperationException();
    }

    default Page<GroupInfo> searchGroups(GroupSearchCriteria userSearchCriteria, PageRequest pageRequest) {
        throw new UnsupportedOperationException();
    }

    @Override
    default void renameUser(String oldname, String newname) {
        throw new UnsupportedOperationException();
    }

    /**
     * User creation throws, so addToDefaultGroups and the other arguments are never examined.
     */
    @Override
    default FecruUser addUser(String username, String displayName, String email, String password, boolean addToDefaultGroups) throws LicensePolicyException {
        throw new UnsupportedOperationException();
    }

    @Override
    default void changePassword(String username, String newPassword) {
        throw new UnsupportedOperationException();
    }

    @Override
    default void requestPasswordReset(String username, String passwordResetSRnd) {
        throw new UnsupportedOperationException();
    }

    @Override
    default void resetPassword(String username, String newPassword) {
        throw new UnsupportedOperationException();
    }

    @Override
    default boolean canUpdateUser(String username) {
        throw new UnsupportedOperationException();
    }

    default void updateUser(String username, String displayName, String email) {
        throw new UnsupportedOperationException();
    }

    @Override
    default boolean existsLicensedUser(String username) {
        throw new UnsupportedOperationException();
    }

    @Override
    default boolean existsEnabledUser(String username) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws instead of returning Optional.empty(), keeping an absent-user answer distinguishable
     * from an unsupported call.
     */
    default Optional<FecruUser> getEnabledUser(String username) {
        throw new UnsupportedOperationException();
    }

    @Override
    default GroupInfo ensureGroupExists(GroupName group) throws NotFoundException {
        throw new UnsupportedOperationException();
    }

    @Override
    default FecruUser getLicensedUser(String username) {
        throw new UnsupportedOperationException();
    }

    @Override
    default FecruUser getLicensedUser(int userKey) {
        throw new UnsupportedOperationException();
    }

    @Override
    default FecruUser getUser(String username) {
        throw new UnsupportedOperationException();
    }

    @Override
    default FecruUser getUserById(int userKey) {
        throw new UnsupportedOperationException();
    }

    @Override
    default String getUsernameByEmail(String email) {
        throw new UnsupportedOperationException();
    }

    @Override
    default void deleteUserFully(String username) {
        throw new UnsupportedOperationException();
    }

    /**
     * The deletion variants, single or batch, all throw; none reports a boolean result.
     */
    default boolean deleteUserAndRemoveCommitterMappings(String username) {
        throw new UnsupportedOperationException();
    }

    default boolean deleteMultipleUsersAndRemoveCommitterMappings(List<String> usernames) {
        throw new UnsupportedOperationException();
    }

    default void deleteUser(String username, boolean removeUserMappings) {
        throw new UnsupportedOperationException();
    }

    @Override
    default boolean hasPermissionToAccess(Principal principal, RepositoryHandle repositoryHandle) {
        throw new UnsupportedOperationException();
    }

    @Override
    default boolean isCrucibleEnabled(String username) {
        throw new UnsupportedOperationException();
    }

    default boolean isLoginPossible() {
        throw new UnsupportedOperationException();
    }

    /**
     * Both admin checks, by username and by request, throw rather than answering false.
     */
    @Override
    default boolean hasSysAdminPrivileges(String username) {
        throw new UnsupportedOperationException();
    }

    @Override
    default boolean hasSysAdminPrivileges(HttpServletRequest request) {
        throw new UnsupportedOperationException();
    }

    default FecruUser getUserFor(Principal principal) {
        throw new UnsupportedOperationException();
    }

    @Override
    default boolean isValidPassword(String username, String password) {
        throw new UnsupportedOperationException();
    }

    @Override
    default Auth getAuthenticationProvider() {
        throw new UnsupportedOperationException();
    }

    @Override
    default boolean isUserNameValid(String userName) {
        throw new UnsupportedOperationException();
    }

    default boolean isGroupNameValid(String groupName) {
        throw new UnsupportedOperationException();
    }

    default boolean isAdminGroup(GroupName group) {
        throw new UnsupportedOperationException();
    }

    default void setAdminGroup(GroupName group, boolean isAdmin) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws too, so no test can learn from this stub whether passwordless sign-in is on.
     */
    default boolean isPasswordlessAuthenticationEnabled() {
        throw new UnsupportedOperationException();
    }
}
