package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB request bean for getUncompletedReviewsForUser.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUncompletedReviewsForUser", propOrder = {
    "token",
    "userName"
})
public class GetUncompletedReviewsForUser {

    // This is the token that RpcAuthService.login returned.
    protected String token;
    // Sent as element userName, matching the service's named parameter.
    protected String userName;

    public String getToken() {
        return token;
    }

    public void setToken(String value) {
        this.token = value;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

}
