/*
 * JAXB reply bean for addFisheyeDiff that holds the ReviewItemData it returns.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "addFisheyeDiffResponse", propOrder = {
    "_return"
})
public class AddFisheyeDiffResponse {

    // Named _return because return is a Java keyword; on the wire the element is return.
    @XmlElement(name = "return")
    protected ReviewItemData _return;

    public ReviewItemData getReturn() {
        return _return;
    }

    public void setReturn(ReviewItemData value) {
        this._return = value;
    }

}
