package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.util.MinMaxLongRange;

import java.util.Collection;
import java.util.List;

/**
 * Read view over all revisions of a single path.
 */
public interface FileHistory {

    // is a file binary
    public boolean isBinary();

    // which path is this history for
    public Path getPath();

    // what is the date range of the history
    public MinMaxLongRange getDateRange();

    // return a Collection of FileRevision objects
    public Collection getRevisions();

    // all this means is load the revisions and sort them
    public List<FileRevision> getRevisionsSorted();

    // retrieve a FileRevision object from the history
    public FileRevision getRevision(String revString);

    // retrieve the head revision, note this might not be the absolute latest revision for
    // repositories with branches.
    public String getHead() throws DbException;

    // resolve a revision string for the given path
    public String resolveRevisionFromString(Path filePath, String sticky);

    // if available return the main branch for the history
    public String getMainBranch();

    // retrieve a list of revisions in a particular branch
    public List getRevisions(String branchName);

    // returns a Collection of branches
    public Collection getBranches();

    // resolve the branch point for a particular branch
    public String getBranchPoint(String branchName);

    // return the first revision on a particular branch
    public String getFirstRevisionOnBranch(String branchName);

    // check the history to see if a revision is loaded within
    public boolean containsRevision(String Revision);
}
