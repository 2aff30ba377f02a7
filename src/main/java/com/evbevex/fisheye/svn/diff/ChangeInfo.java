package com.evbevex.fisheye.svn.diff;

import com.evbevex.fisheye.diff.Hunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class to hold metrics about the diffing changes for a path.
 */
public class ChangeInfo {
    /**
     * Per-path diff totals, property changes and hunks collected while one diff is parsed.
     */
    private boolean fileDiff = false;
    private int numAdded;
    private int numRemoved;

    private Map<String, String> updatedProperties = new HashMap<String, String>();
    private List<String> removedProperties = new ArrayList<String>();

    /**
     * Starts true; a caller clears it when no diff could be produced for the path.
     */
    private boolean diffGenerated = true;

    private List<Hunk> hunks = new ArrayList<Hunk>();

    /**
     * Increment the added line count by the supplied amount.
     *
     * @param amount Amount to increase the added line count by
     */
    public void incAdded(int amount) {
        // No overflow check; the count just accumulates across every call for the path.
        numAdded += amount;
    }

    /**
     * Increment the removed line count by the supplied amount.
     *
     * @param amount Amount to increase the removed line count by
     */
    public void incRemoved(int amount) {
        numRemoved += amount;
    }

    /**
     * Add (or amend) a property name/value pair
     */
    public void updateProperty(String propertyName, String value) {
        // A later update for the same name replaces the earlier value.
        updatedProperties.put(propertyName, value);
    }

    /**
     * Record the name of a removed property
     */
    public void removeProperty(String propertyName) {
        // Duplicates are kept if the same name is removed twice.
        removedProperties.add(propertyName);
    }

    /**
     * @return the number of lines added
     */
    public int getNumAdded() {
        return numAdded;
    }

    /**
     * @return the number of lines removed
     */
    public int getNumRemoved() {
        return numRemoved;
    }

    public Map<String, String> getUpdatedProperties() {
        return updatedProperties;
    }

    public List<String> getRemovedProperties() {
        return removedProperties;
    }

    public void setFileDiff(boolean fileDiff) {
        this.fileDiff = fileDiff;
    }

    public boolean isFileDiff() {
        return fileDiff;
    }

    public void setDiffGenerated(boolean diffGenerated) {
        this.diffGenerated = diffGenerated;
    }

    public boolean isDiffGenerated() {
        return diffGenerated;
    }

    public void addHunk(Hunk hunk) {
        hunks.add(hunk);
    }

    public List<Hunk> getHunks() {
        return hunks;
    }
}
