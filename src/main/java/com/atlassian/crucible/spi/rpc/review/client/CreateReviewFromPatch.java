/*
 * JAXB request bean for createReviewFromPatch that carries the token, the ReviewData and the patch
 * text, bound in that element order.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createReviewFromPatch", propOrder = {
    "token",
    "reviewData",
    "patch"
})
public class CreateReviewFromPatch {

    protected String token;
    // Qualified with an explicit namespace, unlike token and patch.
    @XmlElement(namespace = "http://rpc.spi.crucible.atlassian.com/")
    protected ReviewData reviewData;
    // The patch is sent as one plain string element.
    protected String patch;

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

    public String getPatch() {
        return patch;
    }

    public void setPatch(String value) {
        this.patch = value;
    }

}
