/*
 * Holds a review project's settings: key, name, reviewer users and group names, default moderator,
 * repository name, reviews and permission scheme. getAllowedReviewers and getDefaultReviewers
 * expand the group names into users. They do this through the crucibleUserManager component
 * fetched from SpringContext and merge the result with the directly listed users.
 */
package com.evbevex.crucible.model;

import com.evbevex.crucible.model.managers.CrucibleUserManager;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.rep.DbException;

import java.util.HashSet;
import java.util.Set;

public class Project {

    private Integer id;
    private String name;
    private String key;
    /**
     * Users listed directly. The group name sets below add further users only when the two merging
     * getters expand them.
     */
    private Set<CrucibleUser> defaultReviewerUsers;
    private Set<CrucibleUser> allowedReviewerUsers;
    private Set<String> defaultReviewerGroups;
    private Set<String> allowedReviewerGroups;
    private CrucibleUser defaultModerator;
    private String defaultRepositoryName;
    private Set<Review> reviews;
    private PermissionScheme permissionScheme;
    private boolean allowReviewersToJoin; //false by default

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Set<CrucibleUser> getDefaultReviewerUsers() {
        return defaultReviewerUsers;
    }

    public void setDefaultReviewerUsers(Set<CrucibleUser> defaultReviewerUsers) {
        this.defaultReviewerUsers = defaultReviewerUsers;
    }

    public Set<CrucibleUser> getAllowedReviewerUsers() {
        return allowedReviewerUsers;
    }

    /**
     * Copies the allowed users into a new HashSet, then adds each allowed group's members.
     * Duplicates collapse by CrucibleUser equality, and changes to the result leave the project
     * untouched. For example, users {a} and a group g with members {a, b} give {a, b}. Both the
     * user set and the group set must be non-null, since the copy and the loop use them directly.
     * A DbException from a group lookup propagates and no partial result is returned.
     */
    public Set<CrucibleUser> getAllowedReviewers() throws DbException {
        HashSet<CrucibleUser> allUsers = new HashSet<CrucibleUser>(getAllowedReviewerUsers());
        // The manager is looked up again on every call rather than kept in a field.
        CrucibleUserManager cum = (CrucibleUserManager) SpringContext.getComponent("crucibleUserManager");
        for (String groupName : allowedReviewerGroups) {
            allUsers.addAll(cum.getGroupOfUsers(groupName));
        }
        return allUsers;
    }

    public void setAllowedReviewerUsers(Set<CrucibleUser> allowedReviewerUsers) {
        this.allowedReviewerUsers = allowedReviewerUsers;
    }

    public Set<String> getDefaultReviewerGroups() {
        return defaultReviewerGroups;
    }

    /**
     * Same merge as getAllowedReviewers, but over the default users and default groups, with the
     * same non-null and DbException rules.
     */
    public Set<CrucibleUser> getDefaultReviewers() throws DbException {
        HashSet<CrucibleUser> allUsers = new HashSet<CrucibleUser>(getDefaultReviewerUsers());
        CrucibleUserManager cum = (CrucibleUserManager) SpringContext.getComponent("crucibleUserManager");
        for (String groupName : defaultReviewerGroups) {
            allUsers.addAll(cum.getGroupOfUsers(groupName));
        }
        return allUsers;
    }

    public void setDefaultReviewerGroups(Set<String> defaultReviewerGroups) {
        this.defaultReviewerGroups = defaultReviewerGroups;
    }

    public Set<String> getAllowedReviewerGroups() {
        return allowedReviewerGroups;
    }

    public void setAllowedReviewerGroups(Set<String> allowedReviewerGroups) {
        this.allowedReviewerGroups = allowedReviewerGroups;
    }

    public CrucibleUser getDefaultModerator() {
        return defaultModerator;
    }

    public void setDefaultModerator(CrucibleUser defaultModerator) {
        this.defaultModerator = defaultModerator;
    }

    public String getDefaultRepositoryName() {
        return defaultRepositoryName;
    }

    public void setDefaultRepositoryName(String defaultRepositoryName) {
        this.defaultRepositoryName = defaultRepositoryName;
    }

    public Set<Review> getReviews() {
        return reviews;
    }

    public void setReviews(Set<Review> reviews) {
        this.reviews = reviews;
    }

    public PermissionScheme getPermissionScheme() {
        return permissionScheme;
    }

    public void setPermissionScheme(PermissionScheme permissionScheme) {
        this.permissionScheme = permissionScheme;
    }

    public boolean isAllowReviewersToJoin() {
        return allowReviewersToJoin;
    }

    public void setAllowReviewersToJoin(boolean allowReviewersToJoin) {
        this.allowReviewersToJoin = allowReviewersToJoin;
    }
}
