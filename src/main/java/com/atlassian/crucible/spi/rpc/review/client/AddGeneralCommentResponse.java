/*
 * JAXB reply bean for addGeneralComment that holds the GeneralCommentData it returns.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "addGeneralCommentResponse", propOrder = {
    "_return"
})
public class AddGeneralCommentResponse {

    // The keyword return cannot be a field name, so the field is _return and the annotation
    // restores the element name.
    @XmlElement(name = "return")
    protected GeneralCommentData _return;

    public GeneralCommentData getReturn() {
        return _return;
    }

    public void setReturn(GeneralCommentData value) {
        this._return = value;
    }

}
