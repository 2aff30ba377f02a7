/*
 * Turns an uploaded patch into file revisions for a review. getDiffRevisions parses the upload's
 * file once into per-file diff entries, and createFileRevisions makes one or two FileRevision
 * objects from each entry via PatchSource. The two lookups pair entries with revisions by the key
 * from getRevIdent. setUploadItem must come before createFileRevisions, because it creates the
 * list that method fills.
 */
package com.evbevex.crucible.model;

import com.evbevex.crucible.revision.diff.DiffRevisionsInfo;
import com.evbevex.crucible.revision.diff.Directory;
import com.evbevex.crucible.revision.diff.unified.DiffDirectory;
import com.evbevex.crucible.revision.source.PatchSource;
import com.evbevex.crucible.upload.UploadItem;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class Patch {
    private Integer id;
    private Review review;
    private UploadItem uploadItem;
    private List<FileRevision> fileRevisions;
    private List<DiffRevisionsInfo> diffRevisionsInfos;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Review getReview() {
        return review;
    }

    public void setReview(Review review) {
        this.review = review;
    }

    public UploadItem getUploadItem() {
        return uploadItem;
    }

    /**
     * Also replaces the revision list with an empty one.
     */
    public void setUploadItem(UploadItem uploadItem) throws IOException {
        this.uploadItem = uploadItem;

        // default value
        this.fileRevisions = new LinkedList<FileRevision>();
    }

    public List<FileRevision> getFileRevisions() {
        return fileRevisions;
    }

    public void setFileRevisions(List<FileRevision> fileRevisions) {
        this.fileRevisions = fileRevisions;

    }

    /**
     * Scans the revisions in order and returns the first whose key matches, or null when none
     * does.
     */
    public FileRevision getFileRevisionFromDRI(DiffRevisionsInfo dri) {
        for (FileRevision fr : fileRevisions) {
            if (fr.getRevIdent().equals(getRevIdent(dri))) return fr;
        }
        return null;
    }

    /**
     * The key is the entry index plus ":T" if the entry is added, changed or copied, else ":F".
     * Index 4 on a changed entry gives "4:T", and on an entry that is none of the three gives
     * "4:F".
     */
    private static String getRevIdent(DiffRevisionsInfo dri) {
        String ft = (!dri.isAdded() && !dri.isChanged() && !dri.isCopied() ? ":F" : ":T");
        return dri.getIndex() + ft;
    }

    public DiffRevisionsInfo getDiffRevisionInfo(FileRevision fileRevision) throws IOException {
        for (DiffRevisionsInfo dri : getDiffRevisions()) {
            if (fileRevision.getRevIdent().equals(getRevIdent(dri))) return dri;
        }
        return null;
    }

    /**
     * Parses only on the first call; later calls return the cached list even if the upload item
     * has changed since.
     */
    public List<DiffRevisionsInfo> getDiffRevisions() throws IOException {
        if (diffRevisionsInfos == null) {
            Directory dir = new DiffDirectory(getPatchFile());
            diffRevisionsInfos = dir.list();
        }
        return diffRevisionsInfos;
    }

    public File getPatchFile() {
        return uploadItem.getItemFile();
    }

    /**
     * Appends without clearing the list. An entry with both names adds its from revision and then
     * its to revision, and a null name skips that side.
     */
    public void createFileRevisions() throws IOException {
        List<DiffRevisionsInfo> files = getDiffRevisions();
        for (DiffRevisionsInfo dri : files) {
            if (dri.getFromRevisionName() != null) {
                fileRevisions.add(PatchSource.makeFromRevision(this, dri));
            }
            if (dri.getToRevisionName() != null) {
                fileRevisions.add(PatchSource.makeToRevision(this, dri));
            }
        }
    }
}
