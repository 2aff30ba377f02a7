/*
 * JAXB request bean for changeState that carries the token, the PermId arg1 and the Action arg2,
 * bound in that element order.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "changeState", propOrder = {
    "token",
    "arg1",
    "arg2"
})
public class ChangeState {

    // The session token, sent as the first element.
    protected String token;
    protected PermId arg1;
    protected Action arg2;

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

    public Action getArg2() {
        return arg2;
    }

    public void setArg2(Action value) {
        this.arg2 = value;
    }

}
