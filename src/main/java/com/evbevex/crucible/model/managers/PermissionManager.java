/*
 * Static helpers that answer permission questions against PermissionScheme entities and that
 * create, copy and delete those schemes. A grant is a principal-association row of one of five
 * entity types (anonymous, all users, user, group, review role) that links a scheme to an action
 * name. User, group and role rows also name the principal in their pid field. The per-scheme
 * checks test the association types in a fixed order and stop at the first match. The "any
 * project" variants join Project to the association tables to find projects whose scheme grants
 * the action. Every query and write goes through HibernateUtil.currentSession(), so a current
 * session must be available to callers.
 */
package com.evbevex.crucible.model.managers;

import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.PermissionScheme;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.Role;
import com.evbevex.crucible.model.principalAssociations.AllUserPA;
import com.evbevex.crucible.model.principalAssociations.AnonymousPA;
import com.evbevex.crucible.model.principalAssociations.GroupPA;
import com.evbevex.crucible.model.principalAssociations.RolePA;
import com.evbevex.crucible.model.principalAssociations.UserPA;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;

public class PermissionManager {
    /**
     * Every method here uses this one accessor, so all reads and writes share whatever session
     * HibernateUtil treats as current.
     */
    private static Session session() {
        return HibernateUtil.currentSession();
    }

    public static void save(Object object) {
        session().save(object);
    }

    public static void delete(Object object) {
        session().delete(object);
    }

//--------------------- PS related -------------------------------------------------
    public static PermissionScheme createPS(String name) {
        // The lookup by name comes first, so repeated calls with the same name return the stored
        // scheme instead of saving a second one.
        PermissionScheme permissionScheme = findPS(name);

        if (permissionScheme == null) {
            // let's do a save
            permissionScheme = new PermissionScheme(name);
            session().save(permissionScheme);
        }

        return permissionScheme;
    }

    public static PermissionScheme findPS(String name) {
        Query query = session().createQuery(
                "select ps from PermissionScheme ps where ps.name = :name"
        );
        query.setString("name", name);

        // uniqueResult yields null when no scheme has this name, and Hibernate throws if more than
        // one does.
        return (PermissionScheme) query.uniqueResult();
    }

    public static List<PermissionScheme> getPermissionSchemes() {
        Query query = session().createQuery(
                "from PermissionScheme"
        );
        // The Hibernate result is copied into a new LinkedList and wrapped in a checked view, so
        // callers may modify the returned list, but adding a non-PermissionScheme element throws
        // ClassCastException.
        return Collections.checkedList(new LinkedList(query.list()), PermissionScheme.class);
    }

    public static List<Project> getProjectsUsingPermScheme(PermissionScheme scheme) {
        Query query = session().createQuery(
                "select p from Project p where p.permissionScheme = :ps"
        );
        query.setEntity("ps", scheme);
        return (List<Project>) query.list();
    }


    /**
     * @param scheme     the scheme to lookup
     * @param p          the principal who wants to do the action
     * @param actionName the action
     * @param review     the review whose roles are also checked, may be null
     * @return true if the user is allowed this action, else false
     */
    public static boolean canPrincipalDoAction(PermissionScheme scheme, Principal p,
            String actionName, GroupManager groupManager, Review review)
    {
        // Check scheme-wide permissions first; only then look at review-specific roles
        if (canPrincipalDoActionOnAllReviews(scheme, p, actionName, groupManager)) {
            // Scheme-wide grants short-circuit, so when one matches, the user lookup and review
            // role checks are skipped entirely.
            return true;
        }
        if (review != null) {
            // The principal is resolved to a CrucibleUser by user name because the review reports
            // roles for a CrucibleUser.
            CrucibleUser cu = CrucibleUserManager.getUserByName(p.getUserName());

            // Now let's get fancy with the user's roles in the review
            List<Role> roles = review.getUsersRoles(cu);
            for (Role role : roles) {
                // RolePA rows hold the role name in pid, so each role the user holds in this
                // review costs one query; for example, a user with two roles triggers at most two
                // lookups, returning true on the first match.
                Object result = checkFor(PrincipalAssocs.RolePA.toString(), scheme, role.getName(), actionName);
                if (result != null) return true;
            }
        }

        return false;
    }

    /**
     * Reads the scheme's loaded RolePA collection rather than querying, and collects the pid (role
     * name) of every role granted actionName; the set is empty when no role grants it.
     */
    public static Set<String> getSufficientRoles(PermissionScheme scheme, Principal p,
                                             String actionName)
    {
        HashSet<String> sufficientRoles = new HashSet<String>();
        for (RolePA rolePA : scheme.getReviewRolePAs()) {
            if (rolePA.getActionName().equals(actionName)) {sufficientRoles.add(rolePA.getPid());}
        }
        return sufficientRoles;
    }

    public static boolean canPrincipalDoActionOnAllReviews(PermissionScheme scheme, Principal p,
            String actionName, GroupManager groupManager)
    {
        // Anonymous access is denied outright unless both the general and the Crucible anonymous
        // flags are enabled in the app config; only then does an AnonymousPA row decide, and the
        // all-user, user and group grants are never consulted for anonymous.
        if (p.equals(Principal.Anonymous.ANON)) {
            RootConfig root = AppConfig.getsConfig();
            if (!root.getConfig().getSecurity().getAllowAnon()
                    || !root.getConfig().getSecurity().getAllowCruAnon())
            {
                return false;
            }
            Object result = checkFor(PrincipalAssocs.AnonymousPA.toString(), scheme, actionName);

            return result != null;
        }

        // Named principals are checked in order: an all-users grant, then a UserPA keyed by user
        // name, then a GroupPA for each of their groups.
        Object result = checkFor(PrincipalAssocs.AllUserPA.toString(), scheme, actionName);
        if (result != null) return true;

        result = checkFor(PrincipalAssocs.UserPA.toString(), scheme, p.getUserName(), actionName);
        if (result != null) return true;

        // Now check the principal's groups via the group manager
        try {
            // A null group list is treated the same as no groups.
            List<String> groups = groupManager.getPrincipalGroups(p);
            if (groups != null) {
                for (String group : groups) {
                    result = checkFor(PrincipalAssocs.GroupPA.toString(), scheme, group, actionName);
                    if (result != null) return true;
                }
            }

        } catch (DbException e) {
            // ignore group lookup problems...will just be denied by defaulting.
            Logs.APP_LOG.warn("Problem looking up groups, group based permission skipped (denied).", e);
        }

        return false;
    }

    /**
     * The constant names double as entity names, since their toString() values are spliced into
     * HQL from-clauses; renaming a constant changes which entity the queries target.
     */
    private enum PrincipalAssocs {
        AnonymousPA,
        AllUserPA,
        UserPA,
        GroupPA,
        RolePA
    }

    /**
     * Check an AllUserPA or AnonymousPA
     *
     * @param table
     * @param scheme
     * @param actionName
     * @return null for not found
     */
    private static Object checkFor(String table, PermissionScheme scheme, String actionName) {
        // Only the entity name is concatenated into the HQL; the scheme and the action name are
        // bound as parameters.
        Query query = session().createQuery(
                "from " + table + " where ps = :ps and actionName = :actionName"
        );
        query.setEntity("ps", scheme);
        query.setString("actionName", actionName);

        // Null means no grant; if the scheme has two rows of this type for the same action,
        // uniqueResult throws instead of returning one.
        return query.uniqueResult();
    }

    /**
     * Check a UserPA, Group PA or RolePA
     *
     * @param table
     * @param scheme
     * @param pid
     * @param actionName
     * @return null for not found
     */
    private static Object checkFor(String table, PermissionScheme scheme, String pid, String actionName) {
        // Depending on the table, pid holds a user name, a group name or a role name.
        Query query = session().createQuery(
                "from " + table + " where ps = :ps and pid = :pid and actionName = :actionName"
        );
        query.setEntity("ps", scheme);
        query.setString("pid", pid);
        query.setString("actionName", actionName);


        return query.uniqueResult();
    }


	public static Set<Project> getProjectsPrincipalCanDoActionIn(Principal principal, String actionName, GroupManager groupManager) {
	    // A set merges projects reached through several grant paths; for example, a project
	    // granted both via AllUserPA and via a group appears once, as far as Project's equals and
	    // hashCode identify it.
	    HashSet<Project> results = new HashSet<Project>();
        // Unlike canPrincipalDoActionOnAllReviews, this path does not read the anonymous-access
        // config flags; it returns the projects whose scheme has an AnonymousPA for the action.
        if (principal.equals(Principal.Anonymous.ANON)) {
			results.addAll(checkForActionInAnyScheme(PrincipalAssocs.AnonymousPA.toString(), actionName));
			return results;
        }

        results.addAll(checkForActionInAnyScheme(PrincipalAssocs.AllUserPA.toString(), actionName));

        results.addAll(checkForActionInAnyScheme(PrincipalAssocs.UserPA.toString(), principal.getUserName(), actionName));
        try {
            List<String> groups = groupManager.getPrincipalGroups(principal);
            if (groups != null) {
                for (String group : groups) {
                    results.addAll(checkForActionInAnyScheme(PrincipalAssocs.GroupPA.toString(), group, actionName));
                }
            }

        } catch (DbException e) {
            // ignore group lookup problems...will just be denied by defaulting.
            Logs.APP_LOG.warn("Problem looking up groups, group based permission skipped (denied).", e);            
        }
        return results;
    }

    public static boolean canPrincipalDoActionInAnyProject(Principal principal, String actionName, GroupManager groupManager) {
        if (principal.equals(Principal.Anonymous.ANON)) {
            // Only whether any project matches matters here; it does not identify a specific
            // project.
            return !checkForActionInAnyScheme(PrincipalAssocs.AnonymousPA.toString(), actionName).isEmpty();
        }


        // Same order as the per-scheme check: all users, then the user name, then each group,
        // returning at the first non-empty match.
        if (!nullOrEmpty(checkForActionInAnyScheme(PrincipalAssocs.AllUserPA.toString(), actionName)))
            return true;


        if (!nullOrEmpty(checkForActionInAnyScheme(PrincipalAssocs.UserPA.toString(), principal.getUserName(), actionName)))
            return true;

        try {
            List<String> groups = groupManager.getPrincipalGroups(principal);
            if (groups != null) {
                for (String group : groups) {
                    if (!nullOrEmpty(checkForActionInAnyScheme(PrincipalAssocs.GroupPA.toString(), group, actionName)))
                        return true;
                }
            }

        } catch (DbException e) {
            // ignore group lookup problems...will just be denied by defaulting.
            Logs.APP_LOG.warn("Problem looking up groups, group based permission skipped (denied).", e);
        }
        return false;
    }

    private static boolean nullOrEmpty(List l) {
        return l == null || l.isEmpty();
    }

    /**
     * Joins each project to the association rows of its permission scheme, so a scheme grants
     * nothing here unless some project uses it.
     */
    private static List<Project> checkForActionInAnyScheme(String table, String actionName) {
        Query query = session().createQuery(
                "select proj from Project proj, " + table + " pa " +
                "where pa.actionName = :actionName " +
                "and proj.permissionScheme = pa.ps"
        );
        query.setString("actionName", actionName);

        return query.list();
    }

    /**
     * Same join as above, additionally restricted to rows whose pid matches the given user or
     * group name.
     */
    private static List<Project> checkForActionInAnyScheme(String table, String pid, String actionName) {
        Query query = session().createQuery(
                "select proj from Project proj, " + table + " pa " +
                " where pa.pid = :pid and pa.actionName = :actionName and proj.permissionScheme = pa.ps"
        );
        query.setString("pid", pid);
        query.setString("actionName", actionName);

        return query.list();
    }
    //---------------------------------------- Permission Scheme ---------------------------------------------
    public static PermissionScheme getDefaultPermissionScheme() {
        // The default scheme is identified by primary key 1, not by DEFAULT_PS_NAME; the result is
        // null if no row with that id exists.
        return (PermissionScheme) session().get(PermissionScheme.class, 1);
    }

    public static final String DEFAULT_PS_NAME = "default";

    public static PermissionScheme createDefaultPS() {
        PermissionScheme ps = getDefaultPermissionScheme();

        if (ps == null) {
            // let's do a save
            ps = new PermissionScheme(DEFAULT_PS_NAME);
            // The id is set explicitly because getDefaultPermissionScheme looks the default up by
            // key 1 rather than by name.
            ps.setId(1);
            session().save(ps);
        }

        return ps;

    }

    public static PermissionScheme copyPermissionScheme(PermissionScheme scheme, String name) {
        // createPS returns an existing scheme when the name is taken, so copying onto a used name
        // adds the source's grants to that scheme instead of creating a fresh one.
        PermissionScheme newPS = createPS(name);
        // Each grant is re-added to the new scheme from its action name, plus its pid for user,
        // group and role grants.
        for (AllUserPA pa : scheme.getAllUsersPAs()) {
            newPS.addAllUsersAction(pa.getActionName());
        }
        for (AnonymousPA pa : scheme.getAnonymousPAs()) {
            newPS.addAnonAction(pa.getActionName());
        }
        for (UserPA pa : scheme.getUserPAs()) {
            newPS.addUserAction(pa.getPid(), pa.getActionName());
        }
        for (GroupPA pa : scheme.getGroupPAs()) {
            newPS.addGroupAction(pa.getPid(), pa.getActionName());
        }
        for (RolePA pa : scheme.getReviewRolePAs()) {
            newPS.addReviewRoleAction(pa.getPid(), pa.getActionName());
        }

        return newPS;
    }

    public static void deletePermissionScheme(PermissionScheme scheme) {
        // Association rows are removed with bulk HQL deletes before the scheme row, so none still
        // references the scheme when it is deleted.
        session().createQuery("delete AllUserPA where ps = :ps")
                .setEntity("ps", scheme)
                .executeUpdate();
        session().createQuery("delete AnonymousPA where ps = :ps")
                .setEntity("ps", scheme)
                .executeUpdate();
        session().createQuery("delete UserPA where ps = :ps")
                .setEntity("ps", scheme)
                .executeUpdate();
        session().createQuery("delete GroupPA where ps = :ps")
                .setEntity("ps", scheme)
                .executeUpdate();
        session().createQuery("delete RolePA where ps = :ps")
                .setEntity("ps", scheme)
                .executeUpdate();
        PermissionManager.delete(scheme);
    }
}
