/*
 * JAXB-mapped abstract base holding the fields shared by versioned comments: creation time, defect
 * and draft flags, deleted flag, message, ids and user. The getters and setters are plain field
 * accessors with no checks. Subclasses add their own fields, which are serialized after these.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * FIELD access makes JAXB read and write the protected fields directly rather than going through
 * the accessors, so any logic added to a setter would not run during unmarshalling. The propOrder
 * fixes element order and must name every mapped field exactly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "versionedCommentData", propOrder = {
    "createDate",
    "defectApproved",
    "defectRaised",
    "deleted",
    "draft",
    "message",
    "permaId",
    "reviewItemId",
    "user"
})
public abstract class VersionedCommentData {

    // XMLGregorianCalendar keeps the XML date-time value, including an optional timezone, as it
    // appears on the wire.
    protected XMLGregorianCalendar createDate;
    // The four boolean flags are primitives, so each one reads false when its element is absent
    // from the XML.
    protected boolean defectApproved;
    protected boolean defectRaised;
    protected boolean deleted;
    protected boolean draft;
    protected String message;
    // permaId and reviewItemId share the PermId type; mixing them up compiles but addresses a
    // different object.
    protected PermId permaId;
    protected PermId reviewItemId;
    protected String user;

    public XMLGregorianCalendar getCreateDate() {
        return createDate;
    }

    public void setCreateDate(XMLGregorianCalendar value) {
        this.createDate = value;
    }

    public boolean isDefectApproved() {
        return defectApproved;
    }

    public void setDefectApproved(boolean value) {
        this.defectApproved = value;
    }

    public boolean isDefectRaised() {
        return defectRaised;
    }

    public void setDefectRaised(boolean value) {
        this.defectRaised = value;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean value) {
        this.deleted = value;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean value) {
        this.draft = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public PermId getPermaId() {
        return permaId;
    }

    public void setPermaId(PermId value) {
        this.permaId = value;
    }

    public PermId getReviewItemId() {
        return reviewItemId;
    }

    public void setReviewItemId(PermId value) {
        this.reviewItemId = value;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String value) {
        this.user = value;
    }

}
