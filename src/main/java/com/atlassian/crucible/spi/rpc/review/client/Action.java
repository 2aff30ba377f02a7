package com.atlassian.crucible.spi.rpc.review.client;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The review state changes changeState accepts.
 */
@XmlType(name = "action")
@XmlEnum
public enum Action {
    Approve,
    Delete,
    Reject,
    Summarize,
    Close,
    Reopen,
    Recover
}
