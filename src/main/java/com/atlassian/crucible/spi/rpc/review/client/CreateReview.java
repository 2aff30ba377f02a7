/*
 * JAXB request bean for createReview that carries the token and the ReviewData to create.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createReview", propOrder = {
    "token",
    "reviewData"
})
public class CreateReview {

    protected String token;
    // Only this element has an explicit namespace; token stays unqualified.
    @XmlElement(namespace = "http://rpc.spi.crucible.atlassian.com/")
    protected ReviewData reviewData;

    public String getToken() {
        return token;
    }

    public void setToken(String value) {
        this.token = value;
    }

    public ReviewData getReviewData() {
        return reviewData;
    }

    public void setReviewData(ReviewData value) {
        this.reviewData = value;
    }

}
