/*
 * Extends the common file revision with a CVS state and changeset id. It parses its revision
 * string into a Revision on the first request and caches that value for ordering. It also builds
 * the author, date, revision, state and tag values used for keyword expansion.
 */
package com.evbevex.fisheye.cvsrep.cache;

import com.evbevex.fisheye.cvsrep.KeywordExpansion;
import com.evbevex.fisheye.cvsrep.Revision;
import com.evbevex.fisheye.rep.impl.CommonFileRevision;

public class CvsRevInfo extends CommonFileRevision {
    private Revision mCvsRev;
    private String state;
    private String changeSetId;

    public Revision getCvsRevision() {
        // Parsed on the first call only; later calls return the cached object.
        if (mCvsRev == null) mCvsRev = new Revision(getRevision());
        return mCvsRev;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String getChangeSetId() {
        return changeSetId;
    }

    public void setChangeSetId(String changeSetId) {
        this.changeSetId = changeSetId;
    }

    /**
     * Passes a null tagname when the tagname equals the revision number.
     */
    public KeywordExpansion.KeywordExpansionInfo makeKeywordExpansionInfo(String tagname) {
        // Given revision "1.4" and tagname "1.4", the tag passed on becomes null.
        if (getRevision().equals(tagname)) tagname = null;
        return new KeywordExpansion.KeywordExpansionInfo(getAuthor(), getDate(), getRevision(), getState(), tagname);
    }
}
