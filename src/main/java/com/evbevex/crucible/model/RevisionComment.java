/*
 * A RevisionComment attaches a Comment to a file revision and its review entry, with an optional
 * line range. A null or empty range marks a comment on the whole revision. Deleted and draft
 * status come from the wrapped Comment. Equality uses only the database id.
 */
package com.evbevex.crucible.model;

import java.util.Date;

public class RevisionComment {
    private Integer id;
    private Date createDate;
    private FileRevision revision;
    private String lineRange;
    private Comment comment;
    private FileRevisionExtraInfo frx;
    /**
     * Prefix for the comment perma-id; before an id is set, getPermaId yields "CMT:null".
     */
    public static final String PERMAID_PREFIX = "CMT:";


    public RevisionComment() {
    }

    /**
     * Links the comment to its review entry; revision, range and comment are set separately.
     */
    public RevisionComment(FileRevisionExtraInfo frx) {
        setFrx(frx);
    }

    public String getPermaId() {
      return PERMAID_PREFIX + id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }


    public FileRevision getRevision() {
        return revision;
    }

    public void setRevision(FileRevision revision) {
        this.revision = revision;
    }

    public FileRevisionExtraInfo getFrx() {
        return frx;
    }

    public void setFrx(FileRevisionExtraInfo frx) {
        this.frx = frx;
    }

    public String getLineRange() {
        return lineRange;
    }

    public void setLineRange(String lineRange) {
        this.lineRange = lineRange;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    /**
     * Both null and an empty string mean the comment covers the whole revision; any other string
     * is a line range.
     */
    public boolean isWholeRevisionComment() {
        return lineRange == null || lineRange.equals("");
    }

    /**
     * Delegates to the wrapped Comment, which must be set before this or isDraft is called.
     */
    public boolean isDeleted() {
        return comment.isDeleted();
    }

    public boolean isDraft() {
        return comment.isDraft();
    }

  public boolean equals(Object o) {
    if (this == o) return true;
    // A comment without an id equals only itself and hashes to 0, so unsaved comments stay
    // distinct in hash sets.
    if (id == null) return false;
    if (o == null || !(o instanceof RevisionComment)) return false;
    Integer oid = ((RevisionComment) o).getId();
    return oid != null && id.equals(oid);
  }

  public int hashCode() {
    return (id == null) ? 0 : id.hashCode();
  }

}
