/*
 * Exposes a read-only REST resource at /repositories-v1 that returns all repositories in a
 * Repositories root element, serialised as XML or JSON.
 */
package com.atlassian.crucible.spi.rpc;

import com.atlassian.crucible.spi.data.RepositoryData;
import com.atlassian.crucible.spi.services.RepositoryService;
import com.evbevex.fisheye.config.SpringContext;
import com.sun.ws.rest.spi.resource.Singleton;

import java.util.List;

import javax.ws.rs.ConsumeMime;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.ProduceMime;
import javax.xml.bind.annotation.XmlRootElement;

@Path("/repositories-v1")
@ConsumeMime({"application/xml", "application/json"})
@ProduceMime({"application/xml", "application/json"})
@Singleton
public class RestRepositoryService {

    private RepositoryService repositoryService;

    @XmlRootElement
    public static class Repositories {
        /**
         * Public so the binding serialises it directly; the no-arg constructor, which JAXB needs,
         * leaves it null.
         */
        public List<RepositoryData> repoData = null;

        public Repositories() {
        }

        public Repositories(List<RepositoryData> allRepos) {
            this.repoData = allRepos;
        }
    }

    @GET
    public Repositories getAllRepositories() {
        return new Repositories(getRepositoryService().getRepositories());
    }

    // Fetches the repositoryService bean from SpringContext on the first call and caches it in the
    // field, so later calls skip the lookup.
    private RepositoryService getRepositoryService() {
        if (repositoryService == null) {
            repositoryService = (RepositoryService) SpringContext.getComponent("repositoryService");
        }
        return repositoryService;
    }

}
