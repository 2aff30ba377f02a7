/*
 * JAXB reply bean for changeState that holds a single ReviewData.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "changeStateResponse", propOrder = {
    "reviewData"
})
public class ChangeStateResponse {

    // An explicit namespace qualifies this element, so a reply whose reviewData element lacks that
    // namespace will not bind to this field.
    @XmlElement(namespace = "http://rpc.spi.crucible.atlassian.com/")
    protected ReviewData reviewData;

    public ReviewData getReviewData() {
        return reviewData;
    }

    public void setReviewData(ReviewData value) {
        this.reviewData = value;
    }

}
