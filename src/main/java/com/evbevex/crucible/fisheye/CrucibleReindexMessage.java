package com.evbevex.crucible.fisheye;

import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.model.Review;

/**
 * A queued request to reindex one file revision of a review in its repository's review index.
 */
public class CrucibleReindexMessage {
    /**
     * Null until stored; the review and file revision together name the index entry to rebuild.
     */
    private Integer id;
    private Review review;
    private FileRevision fileRevision;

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

    public FileRevision getFileRevision() {
        return fileRevision;
    }

    public void setFileRevision(FileRevision fileRevision) {
        this.fileRevision = fileRevision;
    }
}
