/*
 * Contract for finding projects by id, key or default, listing projects and keys, creating,
 * re-keying and deleting them, and issuing each project's next sequence number.
 */
package com.evbevex.crucible.model.managers;

import com.evbevex.crucible.model.Project;

import java.util.List;

public interface ProjectManager {
    List<Project> getAllProjects();

    Project getProjectById(int id);

    boolean deleteProject(Project project);

    Project createProject(String key, String name);

    Project getProjectByKey(String key);

    Project getDefaultProject();

    int getNextSeqNo(Project p);

    void changeProjectKey(Project p, String newKey);

    List<String> getAllProjectKeys();
}
