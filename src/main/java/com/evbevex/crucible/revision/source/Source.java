/*
 * Abstract base for review file sources, each named by a prefix ("FE:" for repositories, "PATCH:"
 * for patches) followed by a colon and an identifier. Subclasses implement revision lookups and
 * availability. When a source is unusable it keeps a human-readable reason, and getException wraps
 * that reason in a SourceException.
 */
package com.evbevex.crucible.revision.source;

import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.model.FileRevisionException;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.revision.FileInfo;
import com.evbevex.crucible.view.FRXDO;
import com.evbevex.fisheye.diff.view.DiffPrinter;
import com.evbevex.fisheye.io.IndexedLineReader;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.syntax.RegionList;

import java.io.File;
import java.util.List;

public abstract class Source {

    public static final String PATCH_SPACE = "PATCH:";
    public static final String FE_SPACE = "FE:";

    /**
     * Stays "" unless a subclass records why the source is unusable.
     */
    protected String reason = "";
    protected String sourceName = "";

    public static String getRepoSourceName(String repname) {
        // For example "myrepo" gives "FE:myrepo".
        return FE_SPACE + repname;
    }

    public static String getPatchSourceName(String identifier) {
        return PATCH_SPACE + identifier;
    }

    public static boolean isRepositorySource(String sourceName) {
        return sourceName.startsWith(FE_SPACE);
    }

    public static String getRepositorySourceIdentifier(String sourceName) {
        if (isRepositorySource(sourceName)) {
            // Returns the text between the first and second colons, so "FE:a:b" gives "a"; names
            // without the "FE:" prefix give null.
            return sourceName.split(":")[1];
        }
        return null;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceIdentifier() {
        // Does not check the prefix; sourceName must contain a colon, otherwise indexing element 1
        // of the split result throws.
        return sourceName.split(":")[1];
    }

    public abstract String getChangeSetId(com.evbevex.crucible.model.FileRevision fileRevision);

    public abstract FileInfo getFileInfo(com.evbevex.crucible.model.FileRevision fileRevision) throws FileRevisionException;

    public String getReason() {
        return reason;
    }

    public SourceException getException() {
        // Creates a new exception on each call, carrying whatever the reason is at that moment.
        return new SourceException(reason);
    }

    public abstract boolean isAvailable();

    public List getAnnotatedAncestors(FileRevisionExtraInfo frx) throws Exception {
        // Default for sources without ancestor data; RepositorySource overrides it.
        return null;
    }

    public abstract boolean isAnySuccessorRevisions(com.evbevex.crucible.model.FileRevision currentRevision);

    public abstract String getLatestRevIdent(com.evbevex.crucible.model.FileRevision currentRevision);

    public abstract DiffPrinter getDiffPrinter(FileRevisionExtraInfo frx, String keywordOpts, String diffOpts, int context, boolean sideBySide,boolean softWrap) throws Exception;

    public abstract FRXDO getFRXDO(FileRevisionExtraInfo frx, CrucibleUser currentUser,String keywordOpts, boolean sideBySide,boolean softWrap) throws Exception;

    public abstract Blame getBlame(com.evbevex.crucible.model.FileRevision toRevision) throws Exception;

    public abstract IndexedLineReader getFileContents(com.evbevex.crucible.model.FileRevision toRevision, File tmpFile, String kopts) throws Exception;

    public abstract void insertLinks(CharSequence charSequence, RegionList regions);

}
