package com.evbevex.crucible.model;

import java.io.Serializable;

/**
 * The external id of a review: project key and number, written "KEY-number".
 */
public class PermaIdKey implements Serializable {
    String key;
    int number;

    public PermaIdKey() {
    }

    public PermaIdKey(String key, int number) {
        this.key = key;
        this.number = number;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PermaIdKey)) return false;
        PermaIdKey other = (PermaIdKey) o;
        // Key and number must both match: CR-1 and CR-2 differ, and two null keys with one number
        // are equal.
        return number == other.number && (key == null ? other.key == null : key.equals(other.key));
    }

    public int hashCode() {
        // Consistent with equals: the key's hash times 31 plus the number, so a null key with
        // number 7 gives 7.
        return 31 * (key == null ? 0 : key.hashCode()) + number;
    }

    public String toString() {
        // A null key prints as "null-5".
        return key + "-" + number;
    }
}
