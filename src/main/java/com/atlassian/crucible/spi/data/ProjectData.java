package com.atlassian.crucible.spi.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A review project: its key, defaults and permission scheme.
 */
@XmlRootElement
public class ProjectData implements Serializable {
    /**
     * An int id cannot be null, so an unset id reads as 0.
     */
    private int id;
    private String name;
    private String key;
    private String defaultRepositoryName;
    private int permissionSchemeId;
    private boolean allowReviewersToJoin;

    /**
     * JAXB needs this no-arg constructor; id and permissionSchemeId start at 0,
     * allowReviewersToJoin false and the strings null.
     */
    public ProjectData() {
    }

    public ProjectData(int id, String name, String key, String defaultRepositoryName, int permissionSchemeId, boolean allowReviewersToJoin) {
        this.id = id;
        this.name = name;
        this.key = key;
        this.defaultRepositoryName = defaultRepositoryName;
        this.permissionSchemeId = permissionSchemeId;
        this.allowReviewersToJoin = allowReviewersToJoin;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public String getDefaultRepositoryName() {
        return defaultRepositoryName;
    }

    public void setDefaultRepositoryName(String defaultRepositoryName) {
        this.defaultRepositoryName = defaultRepositoryName;
    }

    public int getPermissionSchemeId() {
        return permissionSchemeId;
    }

    public void setPermissionSchemeId(int permissionSchemeId) {
        this.permissionSchemeId = permissionSchemeId;
    }

    /**
     * The is-prefix makes this the bean property allowReviewersToJoin.
     */
    public boolean isAllowReviewersToJoin() {
        return allowReviewersToJoin;
    }

    public void setAllowReviewersToJoin(boolean allowReviewersToJoin) {
        this.allowReviewersToJoin = allowReviewersToJoin;
    }
}
