/*
 * Identifies one file revision by source name, normalized path and revision identifier. Repository
 * questions such as change set, latest revision, successors and file info go to the Source
 * resolved from the source name on each call. Path helpers wrap the stored path in a fisheye Path.
 * Equality rests on the database id only.
 */
package com.evbevex.crucible.model;

import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.revision.FileInfo;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.util.Date;

/**
 * Reference to a revision of a file.
 */
public class FileRevision
{
    private Integer id;

    private String source;  // source repository

    private String path;    // normalized path of file

    /**
     * Starts as "unset" until a result is set.
     */
    private String reviewResult = "unset";    // review result for this revision

    // The original name of the revision, as passed to the constructor.
    private String revisionName;

    // The ID of the revision that fisheye recognises.
    private String revIdent;

    // when revision was created
    private Date createDate;

    /**
     * The no-argument form stamps the current time as the creation date; the other constructor
     * takes it from the caller.
     */
    public FileRevision()
    {
        setCreateDate(new Date());

    }

    /**
     * revIdent is the third argument and revName the fourth; they fill different fields, so
     * swapping them changes the key used for lookups.
     */
    public FileRevision(String source, String path, String revIdent, String revName, Date createDate)
    {
        setSourceName(source);
        setPath(path);
        setRevisionName(revName);
        setRevIdent(revIdent);
        setCreateDate(createDate);
    }

    public String getCsId()
    {
        // The source name must resolve through CrucibleFilter; each of these calls looks it up
        // again, and nothing is cached.
        return getSource().getChangeSetId( this );
    }

    public String getLatestRevIdent()
    {
        return getSource().getLatestRevIdent(this);
    }

    public boolean isAnySuccessorRevisions()
    {
        return getSource().isAnySuccessorRevisions(this);
    }

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public Date getCreateDate()
    {
        return createDate;
    }

    public void setCreateDate(Date createDate)
    {
        this.createDate = createDate;
    }

    /**
     * Returns the "name" of this revision.
     *
     * @return a String corresponding to this revision
     */
    public String getRevisionName()
    {
        return revisionName;
    }

    public void setRevisionName(String revision)
    {
        this.revisionName = revision;
    }

    public String getRevIdent()
    {
        return revIdent;
    }

    public void setRevIdent(String revIdent)
    {
        this.revIdent = revIdent;
    }

    public String getSourceName()
    {
        return source;
    }

    public void setSourceName(String source)
    {
        this.source = source;
    }

    public Source getSource()
    {
        return CrucibleFilter.getSource(getSourceName());

    }

    public FileInfo getFileInfo() throws FileRevisionException
    {
        return getSource().getFileInfo(this);
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public Path getFePath()
    {
        // A new Path is built from the stored string on every call.
        return new Path(path);
    }

    public RevInfoKey getRevInfoKey()
    {
        // Keyed by path and revIdent, not by revisionName.
        return new RevInfoKey(getFePath(), getRevIdent());
    }

    public String getFileName()
    {
        return getFePath().getName();
    }

    public String getReviewResult()
    {
        return reviewResult;
    }

    public void setReviewResult( String reviewResult )
    {
        this.reviewResult = reviewResult;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        // An object without an id equals only itself, so two unsaved revisions with the same path
        // and revision are different.
        if (id == null) return false;
        if (o != null && o instanceof FileRevision)
        {
            Integer oid = ((FileRevision) o).getId();
            return oid != null && id.equals(oid);
        }
        return false;
    }

    public int hashCode()
    {
        // Unsaved objects hash to 0, which matches equals. Setting the id changes the hash, so
        // assign it before putting the object in a hash set or map.
        return (id == null) ? 0 : id.hashCode();
    }

}
