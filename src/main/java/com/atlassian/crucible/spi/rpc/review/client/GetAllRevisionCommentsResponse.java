/*
 * JAXB reply bean for getAllRevisionComments that holds a list of VersionedLineCommentData.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getAllRevisionCommentsResponse", propOrder = {
    "_return"
})
public class GetAllRevisionCommentsResponse {

    @XmlElement(name = "return", required = true)
    protected List<VersionedLineCommentData> _return;

    // Lazily creates the list, so the result is never null. Mutate the returned list directly,
    // because there is no setter.
    public List<VersionedLineCommentData> getReturn() {
        if (_return == null) {
            _return = new ArrayList<VersionedLineCommentData>();
        }
        return this._return;
    }

}
