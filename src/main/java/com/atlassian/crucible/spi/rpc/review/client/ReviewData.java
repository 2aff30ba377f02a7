package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB bean for a review; the state is the name of the review state (e.g. "Review").
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reviewData", propOrder = {
    "author",
    "creator",
    "description",
    "moderator",
    "name",
    "parentReview",
    "permaId",
    "projectKey",
    "repoName",
    "state"
})
public class ReviewData {

    // Every field must appear in propOrder, which fixes the element order on the wire; if a field
    // is left out, JAXB rejects the class.
    protected String author;
    protected String creator;
    protected String description;
    protected String moderator;
    protected String name;
    // These are perma id beans, which compare by reference since the bean has no equals.
    protected PermId parentReview;
    protected PermId permaId;
    protected String projectKey;
    protected String repoName;
    // Holds the state's name as text, which is not checked against the known states here.
    protected String state;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String value) {
        this.author = value;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String value) {
        this.creator = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getModerator() {
        return moderator;
    }

    public void setModerator(String value) {
        this.moderator = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public PermId getParentReview() {
        return parentReview;
    }

    public void setParentReview(PermId value) {
        this.parentReview = value;
    }

    public PermId getPermaId() {
        return permaId;
    }

    public void setPermaId(PermId value) {
        this.permaId = value;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(String value) {
        this.projectKey = value;
    }

    public String getRepoName() {
        return repoName;
    }

    public void setRepoName(String value) {
        this.repoName = value;
    }

    public String getState() {
        return state;
    }

    public void setState(String value) {
        this.state = value;
    }

}
