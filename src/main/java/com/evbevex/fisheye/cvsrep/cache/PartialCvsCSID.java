package com.evbevex.fisheye.cvsrep.cache;

import com.evbevex.fisheye.util.StringUtil;

/**
 * A changeset id as a person may type it: "branch:author:date" where the branch or author may be
 * left empty, or just "author:date" or "date"; the date may stop after any field
 * (yyyy[MM[dd[HH[mm[ss]]]]]).
 */
public class PartialCvsCSID {
    private final String branch;
    private final String author;
    private final long date;

    private PartialCvsCSID(String branch, String author, long date) {
        this.branch = branch;
        this.author = author;
        this.date = date;
    }

    /** null when not known */
    public String getBranch() {
        return branch;
    }

    /** null when not known */
    public String getAuthor() {
        return author;
    }

    public long getDate() {
        return date;
    }

    /**
     * @return null when the text holds no date
     */
    public static PartialCvsCSID parse(String s) {
        if (s == null) return null;
        // Trimmed first, so blanks around the text do not end up in the branch or the date.
        String[] parts = s.trim().split(":", -1);
        String branch = null, author = null, dateStr;
        if (parts.length == 1) {
            dateStr = parts[0];
        } else if (parts.length == 2) {
            author = parts[0];
            dateStr = parts[1];
        } else if (parts.length == 3 || parts.length == 4) {
            branch = parts[0];
            author = parts[1];
            dateStr = parts[2];
        } else {
            return null;
        }
        // allowShort lets "2004" or "200401" stand for the start of that year or month. An empty
        // date field fails here, so "jo:" gives null.
        long date = CvsCSID.parseDate(dateStr, true);
        if (date == -1) return null;
        // An empty branch or author, as in ":jo:2004", becomes null, the same as one not given.
        return new PartialCvsCSID(StringUtil.nullOrEmpty(branch) ? null : branch, StringUtil.nullOrEmpty(author) ? null : author, date);
    }
}
