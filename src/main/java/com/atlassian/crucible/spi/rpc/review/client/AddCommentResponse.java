/*
 * JAXB reply bean for addComment that holds the resulting VersionedLineCommentData.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "addCommentResponse", propOrder = {
    "_return"
})
public class AddCommentResponse {

    // The Java field is named _return because return is a keyword; the XML element is still named
    // return.
    @XmlElement(name = "return")
    protected VersionedLineCommentData _return;

    public VersionedLineCommentData getReturn() {
        return _return;
    }

    public void setReturn(VersionedLineCommentData value) {
        this._return = value;
    }

}
