package com.atlassian.crucible.spi.data;

import com.atlassian.crucible.spi.PermId;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.StringUtils;

/**
 * Root element for XML binding, which relies on the public no-argument constructor.
 */
@XmlRootElement
public class ReviewData implements Serializable {
    private String projectKey;
    private String name;
    private String description;
    private String author;
    private String moderator;
    private String creator;
    private String repoName;
    private String permaId;
    private State state;
    /**
     * Identifier of the parent review, or null when there is none.
     */
    private PermId<ReviewData> parentReview;

    public enum State {
        Draft, Approval, Review, Summarize, Closed, Dead, Rejected, Unknown
    }

    /**
     * Needed for XML binding and bean-style construction; all fields start null.
     */
    public ReviewData() {
    }

    /**
     * Leaves the perma id, state and parent review null.
     */
    public ReviewData(String projectKey, String title, String description, String author, String moderator, String creator, String repoName) {
        this(projectKey, title, description, author, moderator, creator, repoName, null, null, null);

    }

    public ReviewData(String projectKey, String name, String description, String author, String moderator, String creator, String repoName, String permaId, State state, PermId<ReviewData> parentReview) {
        this.projectKey = projectKey;
        this.name = name;
        this.description = description;
        this.author = author;
        this.moderator = moderator;
        this.creator = creator;
        // Goes through the setter so an empty repository name is stored as null.
        setRepoName(repoName);
        this.permaId = permaId;
        this.state = state;
        this.parentReview = parentReview;

    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setModerator(String moderator) {
        this.moderator = moderator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setRepoName(String repoName) {
        // Empty and null names both become null, so callers need test for null only.
        this.repoName = StringUtils.isEmpty(repoName) ? null : repoName;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public String getModerator() {
        return moderator;
    }

    public String getCreator() {
        return creator;
    }

    public String getRepoName() {
        return repoName;
    }

    /**
     * Always wraps the stored string in a new PermId, even when the id itself is null.
     */
    public PermId<ReviewData> getPermaId() {
        return new PermId<ReviewData>(permaId);
    }

    public void setPermaId(PermId<ReviewData> permId) {
        // Only the id string is kept, so permId must not be null.
        permaId = permId.getId();
    }

    /**
     * Lets callers set the id as a raw string without building a PermId.
     */
    public void setPermaIdAsString(String permaId) {
        this.permaId = permaId;
    }

    public String getName() {
        return name;
    }

    public State getState() {
        return state;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(String projectKey) {
        this.projectKey = projectKey;
    }

    public PermId<ReviewData> getParentReview() {
        return parentReview;
    }

    public void setParentReview(PermId<ReviewData> parentReview) {
        this.parentReview = parentReview;
    }
}
