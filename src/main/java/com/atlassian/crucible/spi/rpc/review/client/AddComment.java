/*
 * JAXB request bean for addComment that carries the token, the PermId arg1 and the versioned line
 * comment arg2, bound from the fields in that element order.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "addComment", propOrder = {
    "token",
    "arg1",
    "arg2"
})
public class AddComment {

    // The first element, holding the session token that the service checks.
    protected String token;
    protected PermId arg1;
    protected VersionedLineCommentData arg2;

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

    public VersionedLineCommentData getArg2() {
        return arg2;
    }

    public void setArg2(VersionedLineCommentData value) {
        this.arg2 = value;
    }

}
