/*
 * JAXB reply bean for getChildReviews that holds a list of ReviewData.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getChildReviewsResponse", propOrder = {
    "reviewData"
})
public class GetChildReviewsResponse {

    @XmlElement(namespace = "http://rpc.spi.crucible.atlassian.com/", required = true)
    protected List<ReviewData> reviewData;

    // Returns the live list and creates it empty if none was unmarshalled; callers add to it
    // because there is no setter.
    public List<ReviewData> getReviewData() {
        if (reviewData == null) {
            reviewData = new ArrayList<ReviewData>();
        }
        return this.reviewData;
    }

}
