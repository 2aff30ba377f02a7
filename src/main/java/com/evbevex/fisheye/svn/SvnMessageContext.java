/*
 * Wraps one Subversion log entry (a javahl LogMessage) with its optional MessageInfo and exposes
 * the revision's author, date, comment, filtered revision properties and changed paths to the rest
 * of the svn code. Missing author, date or comment are replaced with defaults on first access, and
 * a log line is written at that point. A single iterator over the changed paths is created at
 * construction and shared. Methods that ask about the "current" path (getCurrentPath,
 * isCurrentPathCopy, isCurrentMostSpecific, getContainingCopy) all read whatever element that
 * iterator last returned. isPathMoved walks its own fresh iterator, so it never moves the shared
 * one.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.svn.diff.ChangeInfo;
import com.evbevex.fisheye.svn.diff.MessageInfo;
import com.evbevex.fisheye.svn.util.ChangePathUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tigris.subversion.javahl.ChangePath;
import org.tigris.subversion.javahl.LogMessage;
import org.tigris.subversion.javahl.PropertyData;

public class SvnMessageContext {
    private final SvnRepositoryInfo repositoryInfo;
    private final LogMessage message;
    private final MessageInfo messageInfo;
    /**
     * Positioned before the first changed path; callers must advance it with next() before
     * getCurrentPath() and the methods built on it can be used.
     */
    private final SvnMessageIterator processingIterator;

    private Map<String,String> revProps; // only set when message info is present
    private String author; // getAuthor() never returns null

    private String comment; // getMessage() never returns null
    /**
     * -1 marks "no date supplied"; getDate() turns it into 0.
     */
    private long date = -1;

    public SvnMessageContext(SvnRepositoryInfo repositoryInfo, LogMessage message, MessageInfo messageInfo) {
        this.repositoryInfo = repositoryInfo;
        this.message = message;
        this.messageInfo = messageInfo;
        processingIterator = iterator();

        // copy some bits locally. The svnclient lib will sometimes return null for these, and we
        // don't want anything to choke when it does
        author = message.getAuthor();
        comment = message.getMessage();
        // Stored as milliseconds since the epoch.
        if (message.getDate()!=null) date = message.getDate().getTime();

        if (messageInfo != null) {
            // Without message info, revProps stays null rather than becoming an empty map.
            filterRevProps(messageInfo.getRevProps());
        }
    }

    /**
     * Builds a fresh map of the remaining properties. The three standard svn:log, svn:author and
     * svn:date properties are skipped because the author, date and comment fields already carry
     * them. A null array yields an empty map, and a repeated name keeps the last value.
     */
    private void filterRevProps(PropertyData[] revPropData) {
        revProps = new HashMap<String, String>();
        if (revPropData != null) {
            for (PropertyData revProp : revPropData) {
                String name = revProp.getName();
                if (name.equals("svn:log") || name.equals("svn:author") || name.equals("svn:date")) continue;
                revProps.put(name, revProp.getValue());
            }
        }
    }

    private SvnMessageIterator iterator() {
        return new SvnMessageIterator(message.getChangedPaths());
    }

    public long getRevision() {
        return message.getRevisionNumber();
    }

    public String getAuthor() {
        // The field is replaced on the first call, so the missing-author message is logged only
        // once per context.
        if (author == null) {
            Logs.APP_LOG.info("Revision " + message.getRevisionNumber() + " in repository "
                + repositoryInfo.getRepositoryName() + " has no author defined");
            author = "no_author";
        }
        return author;
    }

    public long getDate() {
        // After the first call date becomes 0, so later calls return the epoch without logging
        // again.
        if (date == -1) {
            Logs.APP_LOG.info("Revision " + message.getRevisionNumber() + " in repository "
                + repositoryInfo.getRepositoryName() + " has no date - using epoch date");
            date = 0;
        }
        return date;
    }

    public String getMessage() {
        if (comment == null) {
            Logs.APP_LOG.info("Revision " + message.getRevisionNumber() + " in repository "
                + repositoryInfo.getRepositoryName() + " has no check-in comment");
            comment = "";
        }
        return comment;
    }

    /**
     * Requires message info to be present; when hasMessageInfo() is false, messageInfo is null and
     * this throws NullPointerException.
     */
    public ChangeInfo getChangeInfo(Path destPath) {
        return messageInfo.getChangeInfo(destPath);
    }

    public boolean hasMessageInfo() {
        return messageInfo!=null;
    }

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    public boolean hasChangePaths() {
        return message.getChangedPaths() != null;
    }

    // shared iterator; advancing it changes what getCurrentPath() returns
    public SvnMessageIterator getPathIterator() {
        return processingIterator;
    }

    public boolean isCurrentPathCopy() {
        return getCurrentPath().getCopySrcPath() != null;
    }

    /**
     * Reports a move when, after scanning every changed path, two changes remain: a delete or
     * replace that ChangePathUtil.isSubPath relates to serverPath, and an add or replace whose
     * copy source it relates to serverPath. In both searches a change with a longer path takes
     * precedence. For the delete side, a longer non-delete change clears the candidate. For the
     * add side, a longer 'D' change clears it. A 'R' change counts as both a delete and an add.
     */
    public boolean isPathMoved(String serverPath) {

        ChangePath deletingChange = null;
        ChangePath addingSourceChange = null;
        // A local iterator is used so the shared processing iterator's position is left untouched.
        SvnMessageIterator processingIterator = this.iterator();
        while (processingIterator.hasNext()) {
            ChangePath changePath = (ChangePath) processingIterator.next();
            char action = changePath.getAction();

            if (ChangePathUtil.isSubPath(changePath.getPath(), serverPath)) {
                boolean deleteAction = action == 'D' || action == 'R';
                boolean moreSpecific = (deletingChange == null ||
                        (changePath.getPath().length() > deletingChange.getPath().length()));

                if (deleteAction && moreSpecific) {
                    deletingChange = changePath;
                }
                if (!deleteAction && moreSpecific) {
                    // a more specific add/modify has pushed  any delete out
                    deletingChange = null;
                }
            }

            if (changePath.getCopySrcPath()!=null && ChangePathUtil.isSubPath(changePath.getCopySrcPath(), serverPath)) {

                boolean addAction = action == 'A' || action == 'R';
                boolean moreSpecific = (addingSourceChange == null ||
                        (changePath.getPath().length() > addingSourceChange.getPath().length()));
                if (addAction && moreSpecific) {
                    addingSourceChange = changePath;
                    continue;
                }
                if (action == 'D' && moreSpecific) {
                    // delete more specific than current add, nix it
                    addingSourceChange = null;
                }
            }
        }

        return deletingChange != null && addingSourceChange != null;
    }

    /**
     * Translates the physical path into a server path using the repository base in effect at this
     * revision, then selects the matching changed paths.
     */
    public List<ChangePath> getApplicableChangePaths(Path physicalPath) {
        String serverPath = repositoryInfo.getServerPath(physicalPath, getRevision());
        return ChangePathUtil.getApplicableChangePaths(message.getChangedPaths(), serverPath);
    }

    public ChangePath getMostSpecificChange(Path path) {
        return ChangePathUtil.getMostSpecific(getApplicableChangePaths(path));
    }

    public boolean isCurrentMostSpecific(Path path) {
        ChangePath change = getCurrentPath();
        // Compares by object identity, not by path value.
        return change == getMostSpecificChange(path);
    }

    /**
     * Starts at the parent and climbs toward the root, checking each ancestor but never the root
     * itself. For example, for a/b/c it checks a/b, then a. It returns the first ancestor whose
     * most specific change is a copy other than the current change, or null if there is none.
     */
    public ChangePath getContainingCopy(Path path) {
        path = path.getParent();
        while (! path.isRoot()) {
            ChangePath specificPath = getMostSpecificChange(path);
            if (specificPath!=null && specificPath.getCopySrcPath()!=null && specificPath != getCurrentPath()) {
                return specificPath;
            }
            path = path.getParent();
        }
        return null;
    }

    public ChangePath getCurrentPath() {
        return processingIterator.current();
    }

    public Map<String,String> getRevProps() {
        return revProps;
    }
}
