/*
 * JAXB request bean for getAllRevisionComments that carries the token and the PermId arg1.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getAllRevisionComments", propOrder = {
    "token",
    "arg1"
})
public class GetAllRevisionComments {

    protected String token;
    // The PermId whose comments are requested, sent after the token.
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
