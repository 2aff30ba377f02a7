/*
 * Exposes a read-only REST resource at /projects-v1 that returns every project as XML or JSON,
 * wrapping the ProjectService list in a Projects root element; the service bean is looked up from
 * SpringContext on first use.
 */
package com.atlassian.crucible.spi.rpc;

import com.atlassian.crucible.spi.data.ProjectData;
import com.atlassian.crucible.spi.services.ProjectService;
import com.evbevex.fisheye.config.SpringContext;
import com.sun.ws.rest.spi.resource.Singleton;

import java.util.List;

import javax.ws.rs.ConsumeMime;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.ProduceMime;
import javax.xml.bind.annotation.XmlRootElement;

@Path("/projects-v1")
@ConsumeMime({"application/xml", "application/json"})
@ProduceMime({"application/xml", "application/json"})
@Singleton
public class RestProjectService {

    // Null until the first request; getProjectService then fills it, and because the resource is a
    // singleton every later request reuses that value.
    private ProjectService projectService;

    @XmlRootElement
    public static class Projects {
        public List<ProjectData> projectData = null;

        public Projects() {
        }

        public Projects(List<ProjectData> allProjects) {
            this.projectData = allProjects;
        }
    }

    @GET
    public Projects getAllProjects() {
        return new Projects(getProjectService().getAllProjects());
    }

    private ProjectService getProjectService() {
        if (projectService == null) {
            projectService = (ProjectService) SpringContext.getComponent("projectService");
        }
        return projectService;
    }
}
