package com.evbevex.crucible.notification;

/**
 * Delivery states of a notification for one recipient, as stored in the user's preferences and in
 * each Recipient row. Stored values must not be renumbered.
 */
public class DeliverySchedule {
    /**
     * Each constant is its own Integer object, so compare stored values with equals, not ==.
     */
    public static final Integer DISABLE = new Integer(0);
    public static final Integer IMMEDIATE = new Integer(1);
    public static final Integer SENT = new Integer(2);
}
