/*
 * Holds one change list's data: id, author, date, client, a multi-line comment, its fixes and one
 * P4ChangePath per file, kept sorted by path. Callers fill it through the setters and add methods.
 * removeBadPaths drops path records whose action was never set.
 */
package com.evbevex.fisheye.perforce.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class P4ChangeList {

    private String author;
    private long date;
    private StringBuffer comment = new StringBuffer();
    private long id;
    /**
     * TreeMap keyed by getPath(), so getChangePaths and toString walk paths in sorted order.
     * Adding a second record for the same path replaces the first.
     */
    private SortedMap<String, P4ChangePath> changePaths = new TreeMap<String, P4ChangePath>();
    // List of the fixes for this change list.
    private List<P4Fix> fixes = new ArrayList<P4Fix>();
    private String client;

    public P4ChangeList(long id) {
        this.id = id;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Keeps only the text before the first '@', so "bob@ws" gives "bob". A null spec leaves the
     * author as it was.
     */
    public void setUser(String userSpec) {
        if (userSpec != null) {
            int atIndex = userSpec.indexOf('@');
            if (atIndex == -1) {
                author = userSpec; // no email specified
            } else {
                author = userSpec.substring(0, atIndex);
            }
        }
    }

    /**
     * Joins successive lines with '\n' and puts no separator before the first, so "a" then "b"
     * gives "a\nb". An empty first string leaves the buffer empty, so the next line gets no
     * separator either.
     */
    public void addComment(String s) {
        if (comment.length() != 0) {
            comment.append('\n');
        }
        comment.append(s);
    }

    public String getAuthor() {
        return author;
    }

    public long getDate() {
        return date;
    }

    public String getComment() {
        return comment.toString();
    }

    public long getId() {
        return id;
    }

    public P4ChangePath getChangePath(String path) {
        return changePaths.get(path);
    }

    public Collection<P4ChangePath> getChangePaths() {
        return changePaths.values();
    }

    public void addChangePath(P4ChangePath changePath) {
        changePaths.put(changePath.getPath(), changePath);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer("Change ");
        // The date is passed to Date(long), so it is read as milliseconds since the epoch.
        buffer.append(id).append(": ").append(author).append(" ").append(new Date(date));
        buffer.append('\n').append(comment).append('\n').append("Paths: \n");
        for (P4ChangePath path : changePaths.values()) {
            buffer.append(path.toString()).append('\n');
        }
        return buffer.toString();
    }

    // cleans P4Change by removing paths that do not show valid data
    public void removeBadPaths() {
        // Removes through the iterator of the map's values view, which deletes the entry from
        // changePaths while the loop runs.
        for (Iterator i = changePaths.values().iterator(); i.hasNext();) {
            P4ChangePath changePath = (P4ChangePath) i.next();
            // check valid data is recorded
            if (changePath.getAction() == null) {
                // remove this record
                i.remove();
            }
        }
    }

    public void addFix(P4Fix fix) {
        fixes.add(fix);
    }

    /**
     * @return the <code>P4Fix</code>s for this change list.
     */
    public List<P4Fix> getFixes() {
        // Returns the field itself, so changes to the list change this change list's fixes.
        return fixes;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getClient() {
        return client;
    }
}
