/*
 * JAXB reply bean for createReviewFromPatch that holds the ReviewData it returns.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createReviewFromPatchResponse", propOrder = {
    "reviewData"
})
public class CreateReviewFromPatchResponse {

    // Bound only when the incoming element carries the explicit namespace given here.
    @XmlElement(namespace = "http://rpc.spi.crucible.atlassian.com/")
    protected ReviewData reviewData;

    public ReviewData getReviewData() {
        return reviewData;
    }

    public void setReviewData(ReviewData value) {
        this.reviewData = value;
    }

}
