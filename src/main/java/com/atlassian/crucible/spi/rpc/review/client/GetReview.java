package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB request bean for getReview.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReview", propOrder = {
    "token",
    "arg1"
})
public class GetReview {

    protected String token;
    // Named arg1 to match the part name the service gives its second parameter; propOrder puts it
    // after token.
    protected PermId arg1;

    public String getToken() {
        return token;
    }

    public void setToken(String value) {
        this.token = value;
    }

    public PermId getArg1() {
        return arg1;
    }

    public void setArg1(PermId value) {
        this.arg1 = value;
    }

}
