/*
 * Gets or creates Patch entities for uploaded items and finds patches by file revision or review
 * in the current Hibernate session. createPatch is find-or-create keyed on the upload item, and
 * only a new patch gets its file revisions built.
 */
package com.evbevex.crucible.model.managers;

import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.model.Patch;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.upload.UploadItem;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class PatchManager {
    private static Session session() {
        return HibernateUtil.currentSession();
    }

    /** get or create a patch for this upload */
    public static Patch createPatch(UploadItem upload) throws IOException {
        Patch p = findPatch(upload);
        if (p != null) return p;
        p = new Patch();
        // The patch is made persistent before the upload is attached and file revisions built, so
        // those later changes are tracked by the session.
        session().save(p);
        p.setUploadItem(upload);
        p.createFileRevisions();
        return p;
    }

    public static Patch getPatchById(Integer id) {
        return (Patch) session().get(Patch.class, id);
    }

    private static Patch findPatch(UploadItem upload) {
        Query q = session().createQuery("select patch from Patch patch where patch.uploadItem = :upload");
        q.setEntity("upload", upload);
        return (Patch) q.uniqueResult();
    }

    public static Patch findPatch(FileRevision rev) {
        // Joins through the fileRevisions collection; uniqueResult throws if the revision belongs
        // to several patches.
        Query q = session().createQuery("select patch from Patch patch join patch.fileRevisions rev where rev = :rev");
        q.setEntity("rev", rev);
        return (Patch) q.uniqueResult();
    }

    public static List<Patch> findReviewPatches(Review review) {
        Query q = session().createQuery("select patch from Patch patch where review = :review");
        q.setEntity("review", review);
        // Copied into a type-checked list, so adding a non-Patch element throws
        // ClassCastException.
        return (List<Patch>) Collections.checkedList(new LinkedList(q.list()), Patch.class);
    }
}
