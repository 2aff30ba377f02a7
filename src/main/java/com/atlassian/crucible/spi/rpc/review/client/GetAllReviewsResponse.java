/*
 * JAXB reply bean for getAllReviews that holds a list of ReviewData.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getAllReviewsResponse", propOrder = {
    "reviewData"
})
public class GetAllReviewsResponse {

    @XmlElement(namespace = "http://rpc.spi.crucible.atlassian.com/", required = true)
    protected List<ReviewData> reviewData;

    // Creates the list on first access and returns that live list, so the result is never null.
    // With no setter, callers add to the returned list, and an empty list comes back when no
    // element was received.
    public List<ReviewData> getReviewData() {
        if (reviewData == null) {
            reviewData = new ArrayList<ReviewData>();
        }
        return this.reviewData;
    }

}
