package com.evbevex.crucible.model.managers.impl;

import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.ReviewPermaId;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.ProjectManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as the "projectManager" bean; afterPropertiesSet makes sure project id 1 exists
 * before any caller asks for it.
 */
@Component("projectManager")
public class DefaultProjectManager implements ProjectManager, InitializingBean {
    public static final String DEFAULT_PROJECT_KEY = "CR";

    /**
     * The session factory is never stored; every query goes through HibernateUtil's current
     * session, so callers must have a session open.
     */
    @Autowired
    public DefaultProjectManager(SessionFactory sessionFactory) {
    }

    public void afterPropertiesSet() {
        // Runs at bean start-up, outside any request, so it opens and commits its own transaction
        // and always closes the session, even if creation fails.
        HibernateUtil.beginTransaction();
        try {
            // make sure the default project exists
            getDefaultProject();

            HibernateUtil.commitTransaction();
        }
        finally {
            HibernateUtil.closeSession();
        }
    }

    private static Session session() {
        return HibernateUtil.currentSession();
    }

    public List<Project> getAllProjects() {
        List dbProjects = session().createQuery("from Project").list();
        // Copies the rows into a list that rejects any element that is not a Project on later
        // inserts.
        return Collections.checkedList(new LinkedList(dbProjects), Project.class);
    }

    public Project getProjectById(int id) {
        return (Project)session().get(Project.class, id);
    }

    public boolean deleteProject(Project p) {
        // Project id 1 can never be deleted; false tells the caller nothing was removed.
        if (getDefaultProject().equals(p)) return false; //not allowed to delete default project

        // A project that still has reviews is kept; false is returned rather than cascading the
        // delete.
        if (!getReviewsInProject(p).isEmpty()) return false; //reviews are attached to the project

        session().delete(p);
        return true;
    }

    /**
     * Return list of all the Reviews in the given Project
     * @param p Project for which to get list of reviews
     * @return list of all reviews in the given project
     */
    private List getReviewsInProject(Project p) {
        Query q = session().createQuery("from Review where project = :project");
        q.setEntity("project", p);
        return q.list();
    }

    /**
     * Each review gets a new perma id under the new key with the same number, so old links keep
     * working. For example, CR-12 gains NEW-12 when the key changes from CR to NEW.
     */
    public void changeProjectKey(Project p, String newKey) {
        if (newKey.equals(p.getKey())) return; //the key is unchanged, so its perma ids stay as they are

        // remove any old perma ids we don't want
        Query q = session().createQuery("delete ReviewPermaId where key = :newKey");
        // Rows that already use the new key are deleted first, so no review ends up with two perma
        // ids for the same key and number.
        q.setString("newKey", newKey);
        q.executeUpdate();

        // copy any perma ids we want
        q = session().createQuery("from ReviewPermaId where key = :oldkey");
        q.setString("oldkey",p.getKey());
        List oldpids = q.list();
        for (Object oldpid : oldpids) {
            ReviewPermaId permaId = (ReviewPermaId) oldpid;
            // add copy to review
            ReviewPermaId newpid = new ReviewPermaId(permaId.getReview(), newKey, permaId.getPermaIdKey().getNumber());
            // The copy is only added to the review's history collection and is not saved here; it
            // is written when the session flushes.
            permaId.getReview().getPermaIdHistory().add(newpid);
        }
        p.setKey(newKey);
        // we shall leave the old perma ids in place
    }

    public Project createProject(String name, String key) {
        // Keys are matched without regard to case, so asking for "cr" returns an existing "CR"
        // project unchanged, with its original name kept.
        Project p = getProjectByKey(key);
        if (p == null) {
            p = new Project();
            p.setKey(key);
            p.setName(name);
            p.setPermissionScheme(PermissionManager.getDefaultPermissionScheme());
            session().save(p);
        }

        return p;
    }

    public Project getProjectByKey(String key) {
        // Both the stored key and the argument are lower-cased, with Locale.US so the result does
        // not depend on the server locale. A null key throws.
        Query q = session().createQuery("from Project where lower(key) = :key");
        q.setString("key", key.toLowerCase(Locale.US));

        // uniqueResult throws if two projects differ only in the case of their key.
        return (Project)q.uniqueResult();
    }

    /**
     * @return Project with ProjectId of 1, creating one with key DEFAULT_PROJECT_KEY if necessary
     */
    public Project getDefaultProject() {
        // The default project is the row with id 1. If that row is missing, the "CR" project is
        // created, or an existing "CR" project is returned, whatever its id.
        Project p = getProjectById(1);
        if (p == null) {
            return createProject("Default Project", DEFAULT_PROJECT_KEY);
        }
        else {
            return p;
        }
    }

    public int getNextSeqNo(Project p) {
        // Numbers come from perma ids, not from reviews, so numbers left behind under a renamed
        // key are never reused. If there are none, null is returned and numbering starts at 1.
        Query q = session().createQuery("select max(number)+1 from ReviewPermaId where key = :key");
        q.setString("key",p.getKey());
        Integer v = (Integer)q.uniqueResult();
        return v == null ? 1 : v;
    }

    /**
     * @return The project keys for all active, inactive and historic projects
     */
    public List<String> getAllProjectKeys() {
        // Keeps the first-seen order and drops duplicates, so current project keys come before
        // keys that exist only in perma id history.
        LinkedHashSet<String> result = new LinkedHashSet<String>();

        Query q1 = session().createQuery("select distinct p.key from Project p");
        result.addAll(q1.list());
        Query q2 = session().createQuery("select distinct p.permaIdKey.key from ReviewPermaId p");
        result.addAll(q2.list());

        return new ArrayList<String>(result);
    }
}
