/*
 * Stands in for a ProjectManager in tests, built around one default project with key "CR". Only a
 * few methods do real work: listing that project, counting projects, listing its key and handing
 * out review perma ids from a counter. Every other query returns null, false or 0, and every
 * mutator does nothing, so callers that depend on those results get no data back.
 */
package com.evbevex.fisheye.web.admin.actions.jira;

import com.atlassian.crucible.spi.services.ProjectSearchCriteria;
import com.atlassian.fecru.page.Page;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.fecru.page.PagedResourceIterable;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.GroupName;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.ReviewPermaId;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.fisheye.model.ContentRoot;
import com.google.common.base.Predicate;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class DummyProjectManager implements ProjectManager
{
    /**
     * Created once in the constructor and returned by getDefaultProject and getAllProjects, so all
     * callers share the same Project instance.
     */
    private Project defaultProject;
    public static final String DEFAULT_PROJECT_KEY = "CR";
    /**
     * Next number handed out by getNextPermaId; it starts at 1 and rises by one on each call for
     * the life of this instance.
     */
    private int nextId;

    public DummyProjectManager()
    {
        defaultProject = new Project();
        defaultProject.setProjKey(DEFAULT_PROJECT_KEY);

        nextId = 1;
    }

    public Page<Project> searchAllProjects(ProjectSearchCriteria projectSearchCriteria, PageRequest pageRequest) {
        return null;
    }

    public PagedResourceIterable<Project> searchAllProjectsIterable(ProjectSearchCriteria projectSearchCriteria) {
        return null;
    }

    /**
     * Returns 1 whatever the criteria are, which matches the single project listed by
     * getAllProjects.
     */
    public int countProjects(ProjectSearchCriteria projectSearchCriteria) {
        return 1;
    }

    public List<Project> getAllProjects()
    {
        // Arrays.asList gives a fixed-size list, so a caller that tries to add or remove projects
        // gets UnsupportedOperationException.
        return Arrays.asList(new Project[]{ defaultProject});    
    }

    public List<Project> getProjects(Predicate<Project> predicate) {
            return null;
    }
    
    public Project getProjectById(int id) {
         return null;
    }

    public Page<FecruUser> getProjectDefaultReviewerUsers(String projectKey, PageRequest pageRequest) {
        return null;
    }

    public boolean addProjectDefaultReviewerUser(String projectKey, FecruUser user) {
        return false;
    }

    public boolean deleteProjectDefaultReviewerUser(String projectKey, FecruUser user) {
        return false;
    }

    public Page<GroupName> getProjectDefaultReviewerGroups(String projectKey, PageRequest pageRequest) {
        return null;
    }

    public boolean addProjectDefaultReviewerGroup(String projectKey, GroupName user) {
        return false;
    }

    public boolean deleteProjectDefaultReviewerGroup(String projectKey, GroupName user) {
        return false;
    }

    public Page<FecruUser> getProjectAllowedReviewerUsers(String projectKey, PageRequest pageRequest) {
        return null;
    }

    public boolean addProjectAllowedReviewerUser(String projectKey, FecruUser user) {
        return false;
    }

    public boolean deleteProjectAllowedReviewerUser(String projectKey, FecruUser user) {
        return false;
    }

    public Page<GroupName> getProjectAllowedReviewerGroups(String projectKey, PageRequest pageRequest) {
        return null;
    }

    public boolean addProjectAllowedReviewerGroup(String projectKey, GroupName user) {
        return false;
    }

    public boolean deleteProjectAllowedReviewerGroup(String projectKey, GroupName user) {
        return false;
    }

    public boolean deleteProject(Project p)
    {
        return false;
    }

    public Project createProject(String name, String key)
    {
       return null;
    }

    public Project getProjectByKey(String key)
    {
        return null;
    }

    public Project getDefaultProject()
    {
        return defaultProject;
    }

    public boolean isDefaultProject(String key)
    {
        return false;
    }

    /**
     * Ignores the project argument and always uses the literal key "CR", with the post-increment
     * passing the current number. A new instance gives 1 on the first call, then 2, then 3.
     */
    public ReviewPermaId getNextPermaId(Project p, Review review)
    {
        return new ReviewPermaId(review, "CR", nextId++);
    }

    public void changeProjectKey(Project p, String newKey)
    {
    }

    public List<String> getAllCurrentAndHistoricalProjectKeys()
    {
        // Keys never change here because changeProjectKey does nothing, so the historical list is
        // the same as the current one.
        return getAllCurrentProjectKeys();
    }

    public List<String> getAllCurrentProjectKeys()
    {
        // A one-element fixed-size list holding DEFAULT_PROJECT_KEY.
        return Arrays.asList(new String[]{DEFAULT_PROJECT_KEY});
    }

    public void moveAllReviews(Project fromProject, Project toProject)
    {
    }

    public void moveReviewToProject(Review review, Project toProject) {

    }

    public void deleteAllReviews(Project project, FecruUser fecruUser, ReviewManager reviewManager) {

    }

    public int countReviewsInProject(Project p)
    {
        return 0;
    }

    public ContentRoot addRepToProject(String projectKey, String repname)
    {
        return null;
    }

    public Set<String> getAllRepositoriesInProject(Project project) {
        return null;
    }

    public ContentRoot addPathToProject(String projectKey, String repname, String path)
    {
        return null;
    }

    public void deletePathFromProject(String projectKey, String repname, String path)
    {

    }

    public boolean projectExists(int id) {
        return false;
    }

    public boolean projectExists(String key) {
       return false;
    }

    public void removeRepositoryMappings(String name) {
        
    }

    public boolean isAllowedReviewer(Project project, FecruUser user) {
        return false;
    }

    public boolean deleteProjectByKey(String projectKey) {
        return false;
    }

    /**
     * This no-argument overload also reports 1, in line with the criteria overload above.
     */
    public int countProjects() {
        return 1;
    }
}
