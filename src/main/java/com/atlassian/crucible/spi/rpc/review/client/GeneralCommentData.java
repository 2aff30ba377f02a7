/*
 * JAXB data bean for a general comment: its creation time, four status flags, the message and the
 * user name, bound field by field in the propOrder sequence.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "generalCommentData", propOrder = {
    "createDate",
    "defectApproved",
    "defectRaised",
    "deleted",
    "draft",
    "message",
    "user"
})
public class GeneralCommentData {

    // The XML date-time value; it stays null if the element is absent.
    protected XMLGregorianCalendar createDate;
    // The four flags are primitive booleans, so a missing element leaves them false, and absent
    // cannot be told apart from false.
    protected boolean defectApproved;
    protected boolean defectRaised;
    protected boolean deleted;
    protected boolean draft;
    // The comment text; null if the element is absent.
    protected String message;
    // The user is carried as a plain string, not as a structured type.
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

    public String getUser() {
        return user;
    }

    public void setUser(String value) {
        this.user = value;
    }

}
