package com.evbevex.crucible.actions.admin.project;

/**
 * A user as the project and permission pages show and submit it. Two are equal when their user
 * names are.
 */
public class UserData {
    private final String userName;
    private final String displayName;

    public UserData(String userName, String displayName) {
        this.userName = userName;
        this.displayName = displayName;
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Only the user name counts, not the display name, so two entries with one name collapse into
     * one in a set.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserData)) return false;
        String other = ((UserData) o).userName;
        return userName == null ? other == null : userName.equals(other);
    }

    /**
     * Matches equals; a null name hashes to 0.
     */
    public int hashCode() {
        return userName == null ? 0 : userName.hashCode();
    }

    public String toString() {
        return userName;
    }
}
