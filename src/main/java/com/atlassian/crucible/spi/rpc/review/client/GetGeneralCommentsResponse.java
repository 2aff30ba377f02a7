/*
 * JAXB reply bean for getGeneralComments that holds a list of GeneralCommentData.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getGeneralCommentsResponse", propOrder = {
    "_return"
})
public class GetGeneralCommentsResponse {

    @XmlElement(name = "return", required = true)
    protected List<GeneralCommentData> _return;

    // Creates the list on first access, so it is never null. Changes to the returned list are the
    // only way to fill it.
    public List<GeneralCommentData> getReturn() {
        if (_return == null) {
            _return = new ArrayList<GeneralCommentData>();
        }
        return this._return;
    }

}
