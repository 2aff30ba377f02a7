package com.atlassian.crucible.spi.impl;

import com.atlassian.crucible.spi.TxCallback;
import com.atlassian.crucible.spi.TxTemplate;
import com.atlassian.crucible.spi.data.ProjectData;
import com.atlassian.crucible.spi.services.ProjectService;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.managers.ProjectManager;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.TransactionStatus;

@Component ("projectService")
public class DefaultProjectService implements ProjectService {
    ProjectManager projectManager;
    TxTemplate txTemplate;

    @Autowired
    public DefaultProjectService(final TxTemplate txTemplate, final ProjectManager projectManager) {
        this.txTemplate = txTemplate;
        this.projectManager = projectManager;
    }

    // Reads projects inside a transaction so lazily loaded parts such as the permission scheme can
    // still be reached.
    public List<ProjectData> getAllProjects() {
        return txTemplate.execute(new TxCallback<List<ProjectData>>() {
            public List<ProjectData> doInTransaction(TransactionStatus status) {
                final List<ProjectData> projectData = new ArrayList<ProjectData>();
                for (Project p : projectManager.getAllProjects()) {
                    // Ids are narrowed to int; a project without a permission scheme fails here
                    // and execute rethrows as RuntimeException.
                    projectData.add(new ProjectData(p.getId().intValue(), p.getName(),
                            p.getKey(), p.getDefaultRepositoryName(), p.getPermissionScheme().getId().intValue(),
                            p.isAllowReviewersToJoin()));
                }
                return projectData;
            }
        });
    }
}
