package com.atlassian.crucible.spi.rpc.review.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB request bean for getReviewsInStates: the names of the states.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReviewsInStates", propOrder = {
    "token",
    "arg1"
})
public class GetReviewsInStates {

    protected String token;
    protected List<String> arg1;

    public String getToken() {
        return token;
    }

    public void setToken(String value) {
        this.token = value;
    }

    // There is no setter: add state names such as "Review" to the returned live list. It is
    // created on first call, so it is never null.
    public List<String> getArg1() {
        if (arg1 == null) {
            arg1 = new ArrayList<String>();
        }
        return this.arg1;
    }

}
