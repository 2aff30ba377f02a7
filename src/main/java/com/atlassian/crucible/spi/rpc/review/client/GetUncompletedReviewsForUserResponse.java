package com.atlassian.crucible.spi.rpc.review.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB response bean for getUncompletedReviewsForUser.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUncompletedReviewsForUserResponse", propOrder = {
    "reviewData"
})
public class GetUncompletedReviewsForUserResponse {

    @XmlElement(namespace = "http://rpc.spi.crucible.atlassian.com/", required = true)
    protected List<ReviewData> reviewData;

    // This is a live list created on first call, so an empty response gives an empty list, not
    // null.
    public List<ReviewData> getReviewData() {
        if (reviewData == null) {
            reviewData = new ArrayList<ReviewData>();
        }
        return this.reviewData;
    }

}
