/*
 * Line-level versioned comment that adds from and to line ranges to the inherited comment fields.
 * JAXB serializes the ranges after the base fields under the type name versionedLineCommentData.
 * The ranges are plain strings, and no format is checked here.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "versionedLineCommentData", propOrder = {
    "fromLineRange",
    "toLineRange"
})
public class VersionedLineCommentData
    extends VersionedCommentData
{

    protected String fromLineRange;
    protected String toLineRange;

    public String getFromLineRange() {
        return fromLineRange;
    }

    public void setFromLineRange(String value) {
        this.fromLineRange = value;
    }

    public String getToLineRange() {
        return toLineRange;
    }

    public void setToLineRange(String value) {
        this.toLineRange = value;
    }

}
