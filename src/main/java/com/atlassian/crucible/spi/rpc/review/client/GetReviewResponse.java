package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB response bean for getReview.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReviewResponse", propOrder = {
    "reviewData"
})
public class GetReviewResponse {

    // Only this element is namespace-qualified; it is null when the response carries no review.
    @XmlElement(namespace = "http://rpc.spi.crucible.atlassian.com/")
    protected ReviewData reviewData;

    public ReviewData getReviewData() {
        return reviewData;
    }

    public void setReviewData(ReviewData value) {
        this.reviewData = value;
    }

}
