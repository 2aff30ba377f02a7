/*
 * Mutable holder of one project's editable settings, passed between the project admin actions and
 * ProjectDataFactory, which copies it to and from the stored project. Reviewers are held as sets
 * of users and group names, the moderator as UserData, and the permission scheme and repository
 * only by name. It also gives the list page its row operations and comma-separated text forms of
 * the default reviewers.
 */
package com.evbevex.crucible.actions.admin.project;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class ProjectData
{
    private int id;
    private String name;
    private String key;
    private Set<UserData> defaultReviewerUsers;
    private Set<UserData> allowedReviewerUsers;
    private Set<String> defaultReviewerGroups;
    private Set<String> allowedReviewerGroups;
    private UserData defaultModerator;
    private String defaultRepositoryName;
    private String permissionSchemeName;
    private boolean allowReviewersToJoin;

    /**
     * Inner, non-static class, so getOpParameters reads the enclosing project's id at call time
     * rather than a copy taken at construction.
     */
    public class Operation {
        private String name;

        public Operation(String name) {
            this.name = name;
        }

        public String getOpName() {
            return name;
        }

        public String getOpParameters() {
            // For name "Delete" and id 7 this gives "op=Delete&id=7", the op and id request values
            // that ProjectOperationAction reads.
            return "op="+ name +"&id=" + getId();
        }
    }

    /**
     * Leaves every set and the moderator null and id 0 until setters fill them;
     * UpdateProjectAction relies on id 0 to mean a new project.
     */
    public ProjectData() {
    }

    /**
     * The arguments come in a different order from the fields: default reviewer groups come before
     * allowed reviewer users. The sets are stored as given, not copied.
     */
    public ProjectData(int id, String name, String key, Set<UserData> defaultReviewerUsers,
                    Set<String> defaultReviewerGroups, Set<UserData> allowedReviewerUsers, Set<String> allowedReviewerGroups, UserData defaultModerator,
                    String defaultRepositoryName, String permissionSchemeName, boolean allowReviewersToJoin) {
        this.id = id;
        this.name = name;
        this.key = key;
        this.defaultReviewerUsers = defaultReviewerUsers;
        this.defaultReviewerGroups = defaultReviewerGroups;
        this.allowedReviewerUsers = allowedReviewerUsers;
        this.allowedReviewerGroups = allowedReviewerGroups;
        this.defaultModerator = defaultModerator;
        this.defaultRepositoryName = defaultRepositoryName;
        this.permissionSchemeName = permissionSchemeName;
        this.allowReviewersToJoin = allowReviewersToJoin;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDefaultModerator(UserData defaultModerator) {
        this.defaultModerator = defaultModerator;
    }

    public void setDefaultRepositoryName(String defaultRepositoryName) {
        this.defaultRepositoryName = defaultRepositoryName;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public UserData getDefaultModerator() {
        return defaultModerator;
    }

    public String getDefaultRepositoryName() {
        return defaultRepositoryName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getPermissionSchemeName()
    {
        return permissionSchemeName;
    }

    public void setPermissionSchemeName(String permissionSchemeName)
    {
        this.permissionSchemeName = permissionSchemeName;
    }

    public boolean isAllowReviewersToJoin()
    {
        return allowReviewersToJoin;
    }

    public void setAllowReviewersToJoin(boolean allowReviewersToJoin)
    {
        this.allowReviewersToJoin = allowReviewersToJoin;
    }

    public List<Operation> getOperations()
    {
        // A project with id 1 is offered only Edit; every other id also gets Delete.
        if (id == 1) {
            return Arrays.asList(new Operation("Edit"));
        }
        else {
            return Arrays.asList(new Operation("Edit"), new Operation("Delete"));
        }
    }

    public Set<UserData> getDefaultReviewerUsers()
    {
        return defaultReviewerUsers;
    }

    public void setDefaultReviewerUsers(Set<UserData> defaultReviewerUsers)
    {
        this.defaultReviewerUsers = defaultReviewerUsers;
    }

    public Set<UserData> getAllowedReviewerUsers()
    {
        return allowedReviewerUsers;
    }

    public void setAllowedReviewerUsers(Set<UserData> allowedReviewerUsers)
    {
        this.allowedReviewerUsers = allowedReviewerUsers;
    }

    public Set<String> getDefaultReviewerGroups()
    {
        return defaultReviewerGroups;
    }

    public void setDefaultReviewerGroups(Set<String> defaultReviewerGroups)
    {
        this.defaultReviewerGroups = defaultReviewerGroups;
    }

    public Set<String> getAllowedReviewerGroups()
    {
        return allowedReviewerGroups;
    }

    public void setAllowedReviewerGroups(Set<String> allowedReviewerGroups)
    {
        this.allowedReviewerGroups = allowedReviewerGroups;
    }

    /**
     * The default reviewer users set must be non-null here, since the helper iterates it directly.
     */
    public String getDefaultReviewerUsersAsString()
    {
        return collectionToCommaSepString(getDefaultReviewerUsers());
    }

    public String getDefaultReviewerGroupsAsString()
    {
        return collectionToCommaSepString(getDefaultReviewerGroups());
    }

    /**
     * Joins the elements' toString values with ", " in the collection's iteration order, for
     * example {"ann", "bob"} gives "ann, bob" and an empty collection gives "".
     */
    private String collectionToCommaSepString(Collection<?> it)
    {
        StringBuilder sb = new StringBuilder();
        // The separator starts empty and becomes ", " after the first element, so no separator
        // leads or trails.
        String sep = "";
        for (Object u : it)
        {
            sb.append(sep);
            sb.append(u.toString());
            sep = ", ";
        }
        return sb.toString();
    }
}
