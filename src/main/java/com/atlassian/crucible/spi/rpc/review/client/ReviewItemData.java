package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB bean for a review item, named by its perma id.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reviewItemData", propOrder = {
    "permId"
})
public class ReviewItemData {

    // Null until set; otherwise it carries the id string, for example "CFR-5".
    protected PermId permId;

    public PermId getPermId() {
        return permId;
    }

    public void setPermId(PermId value) {
        this.permId = value;
    }

}
