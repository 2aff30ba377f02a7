package com.atlassian.crucible.spi.services;

import com.atlassian.crucible.spi.data.ProjectData;

import java.util.List;

/**
 * The review projects, for the remote APIs.
 */
public interface ProjectService {
    /**
     * Each review project, as a data object for the remote APIs.
     */
    List<ProjectData> getAllProjects();
}
