/*
 * Finds or creates FileRevision rows in the current Hibernate session, keyed by source name, path
 * and revision ident held in the entity's spr component. Every createRevision overload funnels
 * into the five-argument version, which runs findRevision first and saves a new row only when
 * nothing matches. No transaction is begun or committed here.
 */
package com.evbevex.crucible.model.managers;

import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * get/create operations on the FileRevision table
 */
public class FileRevisionManager {

    private static Session session() {
        return HibernateUtil.currentSession();
    }

    /**
     * creates a new or finds a previous FileRevision from the dudes that are pulled in by FishEye.
     *
     * @return a FileRevision from the underlying model
     */
    public static FileRevision createRevision(String source, com.evbevex.fisheye.rep.FileRevision feRev) {
        // FishEye revisions carry one revision string, so it is passed as both ident and display
        // name.
        return createRevision(source,
                feRev.getPath().getPath(),
                feRev.getRevision(),
                feRev.getRevision(),
                feRev.getDateValue()
        );
    }

    public static FileRevision createRevision(String source, RevInfoKey rk, Date createDate) {
        return createRevision(source,
                rk.getPath().getPath(),
                rk.getRev(),
                rk.getRev(),
                createDate
        );
    }

    public static FileRevision createRevision(String source,
                                              String path,
                                              String revIdent, String revName, Date createDate) {
        // The lookup keys on revIdent only, so an existing row is returned unchanged even if
        // revName or createDate differ.
        FileRevision r = findRevision(source, path, revIdent);

        if (r != null) {
            return r;
        } else {
            r = new FileRevision(source, path, revIdent, revName, createDate);
            // The new object becomes persistent in the current session, and that same object is
            // returned.
            session().save(r);

            return r;
        }
    }

    /**
     * Session.get returns null when no row has this id.
     */
    public static FileRevision getById(Integer id) {
        return (FileRevision) session().get(FileRevision.class, id);
    }

    public static FileRevision findRevision(String source, RevInfoKey rk) {
        return findRevision(source, rk.getPath().getPath(), rk.getRev());
    }

    public static FileRevision findRevision(String source, String path, String rev) {
        // uniqueResult returns null when nothing matches and throws if several rows share source,
        // path and ident.
        Query q = session().createQuery("select fileRevision from FileRevision fileRevision where fileRevision.spr.sourceName = :source and fileRevision.spr.path = :path and fileRevision.spr.revIdent = :rev");
        q.setString("source", source);
        q.setString("path", path);
        q.setString("rev", rev);
        return (FileRevision) q.uniqueResult();
    }

    /**
     * Loads every FileRevision with no filter or ordering.
     */
    public static List getRevisions() {
        return session().createQuery("from FileRevision").list();
    }

    /**
     * All revisions of one path in one source, in no set order.
     */
    public static List getRevisions(String source, String path) {
        Query q = session().createQuery("select fileRevision from FileRevision fileRevision where fileRevision.spr.sourceName = :source and fileRevision.spr.path = :path");
        q.setString("source", source);
        q.setString("path", path);
        return q.list();
    }
}
