/*
 * JAXB request bean for addGeneralComment that carries the token, the PermId arg1 and the comment
 * arg2, serialized directly from the fields in that order.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "addGeneralComment", propOrder = {
    "token",
    "arg1",
    "arg2"
})
public class AddGeneralComment {

    protected String token;
    protected PermId arg1;
    // The full comment payload, including the flags, the message and the user, as defined by
    // GeneralCommentData.
    protected GeneralCommentData arg2;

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

    public GeneralCommentData getArg2() {
        return arg2;
    }

    public void setArg2(GeneralCommentData value) {
        this.arg2 = value;
    }

}
