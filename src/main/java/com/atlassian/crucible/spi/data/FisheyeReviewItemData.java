package com.atlassian.crucible.spi.data;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A review file from a repository: its revision and the revision it is diffed against (empty
 * strings when there is none).
 */
@XmlRootElement
public class FisheyeReviewItemData extends ReviewItemData {
    private String repositoryName;
    private String fromPath;
    private String fromRevision;
    private String toPath;
    private String toRevision;

    /**
     * JAXB needs this no-arg constructor; all fields stay null.
     */
    public FisheyeReviewItemData() {
    }

    /**
     * Leaves the perma id unset, so getPermId wraps a null id.
     */
    public FisheyeReviewItemData(String repositoryName, String fromPath, String fromRevision, String toPath, String toRevision) {
        this.repositoryName = repositoryName;
        this.fromPath = fromPath;
        this.fromRevision = fromRevision;
        this.toPath = toPath;
        this.toRevision = toRevision;
    }

    /**
     * The perma id goes into the field inherited from ReviewItemData.
     */
    public FisheyeReviewItemData(String repositoryName, String fromPath, String fromRevision, String toPath, String toRevision, String permId) {
        this(repositoryName, fromPath, fromRevision, toPath, toRevision);
        setPermIdAsString(permId);
    }

    public String getRepositoryName() {
        return repositoryName;
    }

    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }

    public String getFromPath() {
        return fromPath;
    }

    public void setFromPath(String fromPath) {
        this.fromPath = fromPath;
    }

    public String getFromRevision() {
        return fromRevision;
    }

    public void setFromRevision(String fromRevision) {
        this.fromRevision = fromRevision;
    }

    public String getToPath() {
        return toPath;
    }

    public void setToPath(String toPath) {
        this.toPath = toPath;
    }

    public String getToRevision() {
        return toRevision;
    }

    public void setToRevision(String toRevision) {
        this.toRevision = toRevision;
    }
}
