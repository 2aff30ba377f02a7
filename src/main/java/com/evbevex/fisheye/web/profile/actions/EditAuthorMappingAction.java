/*
 * Backs a profile page where a logged-in user ties their account to an author name in each
 * repository. execute loads the user's stored author mappings into the authorMappings field. When
 * a repository is named, it pre-fills author with the existing mapping, or else with a suggested
 * author. The view then reads repositories, authors and mapped or unmapped repositories through
 * the getters. editMapping and deleteMapping each reload the profile, change the single entry
 * keyed by rep and save the whole profile back. Each entry point returns ERROR with an action
 * error when no logged-in user is found.
 */
package com.evbevex.fisheye.web.profile.actions;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.util.StringUtil;
import com.evbevex.fisheye.web.UserProfile;
import com.evbevex.fisheye.web.util.RepositoryUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EditAuthorMappingAction extends AbstractProfileAction {
    /**
     * Until execute replaces it with the profile's mappings, getMappedReps and getMappedAuthor
     * read this initial instance.
     */
    private UserProfile.AuthorMappings authorMappings = UserProfile.AuthorMappings.fromString("");
    private String rep;
    private String author;

    public void setRep(String rep) {
        this.rep = rep;
    }

    public String getRep() {
        return rep;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public List getRepositories() {
        return RepositoryUtil.repositories(request);
    }

    public Set getMappedReps() {
        return authorMappings.getMappedReps();
    }

    /**
     * Takes the names of every repository listed for the request and removes those already mapped;
     * for example, repositories {a, b, c} with a mapped give {b, c}.
     */
    public Set getUnmappedReps() {
        Set results = new HashSet() ;
        Iterator it = getRepositories().iterator();
        while (it.hasNext()) {
            RepositoryHandle handle = (RepositoryHandle) it.next();
            results.add(handle.getName());
        }
        Iterator it1 = getMappedReps().iterator();
        while (it1.hasNext()) {
            String rep = (String) it1.next();
            results.remove(rep);
        }
        return results;
    }

    public String getMappedAuthor(String rep) {
        return authorMappings.getAuthorForRep(rep);
    }

    /**
     * Chooses the author of rep whose edit distance to the profile's username is smallest. Because
     * the comparison is strict, the first author found wins a tie. Returns null when the
     * repository has no authors. profile must already be loaded, as execute does before calling
     * this.
     */
    public String getSuggestedAuthor(String rep) {
        String user = profile.getUsername();
        int bestDistance = Integer.MAX_VALUE;
        String best = null;
        Iterator authors = getAuthors(rep).iterator();
        while (authors.hasNext()) {
            String author = (String) authors.next();
            int distance = StringUtil.editDistance(user, author);
            if (distance<bestDistance) {
                bestDistance = distance;
                best = author;
            }
        }

        return best;
    }

    /**
     * Lists every author under the repository root. The result is an empty list when rep names no
     * known repository or when the engine fails with a database or state error. The Disposer push
     * and pop bracket the thread's disposable resources even on those early returns.
     */
    public List getAuthors(String rep) {
        List results = new ArrayList();
        RepositoryHandle handle = AppConfig.getsConfig().getRepositoryManager().getRepository(rep);
        if (handle!= null) {
            try {
                Disposer.pushThreadInstance();
                results = handle.acquireEngine().getRevisionCache().findAuthors(new Path("/"));
            } catch (DbException e) {
                return results;
            } catch (RepositoryHandle.StateException e) {
                return results;
            } finally {
                Disposer.popThreadInstance();
            }
        }
        return results;
    }

    /**
     * Reads the profile fresh rather than trusting the field, drops the mapping for rep and
     * persists the profile; unlike execute, a DbException propagates to the caller.
     */
    public String deleteMapping() throws Exception {
        UserLogin user = getUserLogin();
        if (user != null) {
            configChangePasswordEnabled(user.getUsername());
            profile = AppConfig.getsConfig().getUserProfileManager().getProfile(user.getUsername());
            profile.getAuthorMappings().deleteMapping(rep);
            AppConfig.getsConfig().getUserProfileManager().setProfile(user.getUsername(), profile);
            return SUCCESS;
        } else {
            addActionError("User not found");
        }
        return ERROR;
    }

    /**
     * Stores the request's author under rep on a freshly read profile and saves it; a DbException
     * propagates as in deleteMapping.
     */
    public String editMapping() throws Exception {
        UserLogin user = getUserLogin();
        if (user != null) {
            configChangePasswordEnabled(user.getUsername());
            profile = AppConfig.getsConfig().getUserProfileManager().getProfile(user.getUsername());
            profile.getAuthorMappings().addMapping(rep, author);
            AppConfig.getsConfig().getUserProfileManager().setProfile(user.getUsername(), profile);
            return SUCCESS;
        } else {
            addActionError("User not found");
        }
        return ERROR;
    }

    public String execute() throws Exception {
        UserLogin user = getUserLogin();
        try {
            if (user != null) {
                configChangePasswordEnabled(user.getUsername());
                profile = AppConfig.getsConfig().getUserProfileManager().getProfile(user.getUsername());
                authorMappings = profile.getAuthorMappings();
                // Only when a repository is selected is author filled in: the saved mapping if
                // present, otherwise the edit-distance suggestion.
                if (rep!=null) {
                    author = authorMappings.getAuthorForRep(rep);
                    if (author == null) {
                        author = getSuggestedAuthor(rep);
                        return SUCCESS;
                    }
                }
                return SUCCESS;
            } else {
                addActionError("User not found");
            }
        } catch (DbException e) {
            addActionError("Database error loading user profile");
        }
        return ERROR;
    }
}
