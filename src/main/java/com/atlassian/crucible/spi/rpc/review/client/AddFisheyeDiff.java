/*
 * JAXB request bean for addFisheyeDiff: a token, a PermId and five String arguments, bound field
 * by field in the propOrder sequence.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "addFisheyeDiff", propOrder = {
        "token",
        "arg1",
        "arg2",
        "arg3",
        "arg4",
        "arg5",
        "arg6",
})
public class AddFisheyeDiff {

    protected String token;
    protected PermId arg1;
    // The positions arg2 to arg6 have no names, so the element order in propOrder is all that ties
    // each string to its parameter position; reordering the fields or the list changes the wire
    // format.
    protected String arg2;
    protected String arg3;
    protected String arg4;
    protected String arg5;
    protected String arg6;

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

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String value) {
        this.arg2 = value;
    }

    public String getArg3() {
        return arg3;
    }

    public void setArg3(String value) {
        this.arg3 = value;
    }

    public String getArg4() {
        return arg4;
    }

    public void setArg4(String value) {
        this.arg4 = value;
    }

    public String getArg5() {
        return arg5;
    }

    public void setArg5(String value) {
        this.arg5 = value;
    }

    public String getArg6() {
        return arg6;
    }

    public void setArg6(String value) {
        this.arg6 = value;
    }
}
