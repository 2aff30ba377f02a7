/*
 * Provides a file revision with fixed values for tests. The constructor takes the path, revision,
 * author, date and line counts. Fluent setters add tags, reviews and the binary, added, deleted,
 * copied or moved flags, and setAncestors supplies ancestry. Most other history links, such as
 * copy, move, diff and branch data, return null or false. Each instance takes a revID from a
 * process-wide rising counter.
 */
package com.atlassian.fisheye.util;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.rep.AncestorLink;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevisionImpl;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.impl.CommonFileRevision;
import com.evbevex.fisheye.rep.impl.LineCountState;
import com.google.common.collect.Lists;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class MockTestFileRevision extends FileRevisionImpl
{
    /**
     * Counter shared by every instance; it is read and incremented under a lock on the runtime
     * class.
     */
    private static int revIdGen = 0;
    private int revid;
    private String file;
    private String revision;
    private String author;
    private Date date;
    private String csid;
    private int linesAdded;
    private int linesRemoved;
    private int totalLines;
    private boolean binary = false;
    private boolean added = false;
    private boolean deleted = false;
    private boolean copied = false;
    private boolean moved = false;
    private List<String> tags;
    private List<Integer> reviews;
    private List<RevInfoKey> ancestors = Collections.emptyList();

    /**
     * date must be in yyyy/MM/dd form; any other text makes the constructor throw a
     * RuntimeException wrapping the ParseException.
     */
    public MockTestFileRevision(String file, String revision, String author, String date, String csid, int linesAdded, int linesRemoved, int totalLines)
    {
        this.file = file;
        this.revision = revision;
        this.author = author;
        try
        {
            // Parsed in the default time zone, so the stored Date is midnight of that day there.
            this.date = new SimpleDateFormat("yyyy/MM/dd").parse(date);
        }
        catch (ParseException e)
        {
            throw new RuntimeException(e);
        }
        this.csid = csid;
        this.linesAdded = linesAdded;
        this.linesRemoved = linesRemoved;
        this.totalLines = totalLines;
        synchronized (getClass())
        {
            this.revid = revIdGen++;
        }
    }

    /**
     * Copies the given tags into a new list, replacing any earlier ones.
     */
    public MockTestFileRevision tags(String... tags)
    {
        this.tags = Lists.newArrayList(tags);
        return this;
    }

    public MockTestFileRevision reviews(Integer... reviews)
    {
        this.reviews = Lists.newArrayList(reviews);
        return this;
    }

    public MockTestFileRevision binary()
    {
        this.binary = true;
        return this;
    }

    public MockTestFileRevision added()
    {
        this.added = true;
        return this;
    }

    public MockTestFileRevision deleted()
    {
        this.deleted = true;
        return this;
    }

    public MockTestFileRevision copied()
    {
        this.copied = true;
        return this;
    }

    public MockTestFileRevision moved()
    {
        this.moved = true;
        return this;
    }

    @Override
    public String getRevision()
    {
        return revision;
    }

    @Override
    public List<RevInfoKey> getAncestors()
    {
        return ancestors;
    }

    /**
     * Replaces the list returned by getAncestors. MockChangeSet passes in the keys of the
     * parent-side revisions it found.
     */
    public void setAncestors(List<RevInfoKey> ancestors)
    {
        this.ancestors = ancestors;
    }

    /**
     * Returns null; no branch ancestry is modelled.
     */
    public RevInfoKey getAncestorOnBranch()
    {
        return null;
    }

    @Override
    public RevInfoKey getDiffRevision()
    {
        return null;
    }

    @Override
    public AncestorLink getAncestorLink()
    {
        return null;
    }

    /**
     * Builds a new Path from the stored string on each call.
     */
    @Override
    public Path getPath()
    {
        return new Path(file);
    }

    @Override
    public String getChangeSetId()
    {
        return csid;
    }

    @Override
    public String getComment()
    {
        return null;
    }

    @Override
    public String getAuthor()
    {
        return author;
    }

    /**
     * Milliseconds since the epoch of the parsed date.
     */
    @Override
    public long getDate()
    {
        return date.getTime();
    }

    public Date getDateValue()
    {
        return date;
    }

    @Override
    public List<String> getBranchPoints()
    {
        return null;
    }

    /**
     * When tags were never set, an empty list is returned instead of null.
     */
    @Override
    public List<String> getTags()
    {
        if (tags == null)
        {
            return Collections.emptyList();
        }
        return tags;
    }

    @Override
    public int getRevID()
    {
        return revid;
    }

    @Override
    public String getBranch()
    {
        return null;
    }

    @Override
    public boolean isTrunkLike()
    {
        return false;
    }

    @Override
    public boolean isBinary()
    {
        return binary;
    }

    /**
     * A deleted revision reports itself as dead.
     */
    @Override
    public boolean isDead()
    {
        return deleted;
    }

    @Override
    public boolean isAdded()
    {
        return added;
    }

    @Override
    public boolean isCopy()
    {
        return copied;
    }

    @Override
    public boolean isMove()
    {
        return moved;
    }

    /**
     * Modify means none of the added, deleted, copied or moved flags is set; binary does not
     * count.
     */
    @Override
    public boolean isModify()
    {
        return !added && !deleted && !copied && !moved;
    }

    @Override
    public int getLinesAdded()
    {
        return linesAdded;
    }

    @Override
    public int getLinesRemoved()
    {
        return linesRemoved;
    }

    /**
     * Line counts are always reported as complete.
     */
    public LineCountState getLineCountState()
    {
        return LineCountState.FULL;
    }

    @Override
    public int getLineCount()
    {
        return totalLines;
    }

    /**
     * Built from path and revision only. In MockChangeSet the revision is the change set id, so
     * the key names one path at one change set.
     */
    @Override
    public RevInfoKey getRevInfoKey()
    {
        // Keyed by path and revision.
        return new RevInfoKey(getPath(), revision);
    }

    @Override
    public RevInfoKey getCopySource()
    {
        return null;
    }

    @Override
    public List<RevInfoKey> getCopyDestinations() throws DbException
    {
        return null;
    }

    @Override
    public RevInfoKey getMoveSource()
    {
        return null;
    }

    @Override
    public RevInfoKey getMoveDestination() throws DbException
    {
        return null;
    }

    @Override
    public int getFileType()
    {
        return 0;
    }

    /**
     * When reviews were never set, an empty list is returned instead of null.
     */
    @Override
    public List<Integer> getReviewIds()
    {
        if (reviews == null)
        {
            return Collections.emptyList();
        }
        return reviews;
    }

    @Override
    public List<Hunk> getHunks()
    {
        return null;
    }

    @Override
    public boolean isOversize()
    {
        return false;
    }

    /**
     * Returns false even after binary() was called, unlike isBinary.
     */
    public boolean isBinaryOrOversize()
    {
        return false;
    }

    public File getTmpDiffAddedFile()
    {
        return null;
    }

    public File getTmpDiffRemovedFile()
    {
        return null;
    }

    public boolean isHead()
    {
        return false;
    }

    @Override
    public List<RevInfoKey> getParents()
    {
        return null;
    }

    public boolean isMetadataOnlyChange()
    {
        return CommonFileRevision.isMetadataOnlyChange(this);
    }

    public Set<String> getHeadOnBranches()
    {
        return null;
    }

    public Set<String> getBranches()
    {
        return null;
    }

    public RevInfoKey getPredecessor()
    {
        return null;
    }
}
