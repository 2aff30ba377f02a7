package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB bean for the perma id of a review object, e.g. "CR-12".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "permId", propOrder = {
    "id"
})
public class PermId {

    // There is no equals or hashCode here, so two beans with the same id are not equal.
    protected String id;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

}
