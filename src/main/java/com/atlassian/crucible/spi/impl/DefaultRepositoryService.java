package com.atlassian.crucible.spi.impl;

import com.atlassian.crucible.spi.data.RepositoryData;
import com.atlassian.crucible.spi.services.RepositoryService;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.rep.RepositoryHandle;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component ("repositoryService")
public class DefaultRepositoryService implements RepositoryService {
    public DefaultRepositoryService() {
    }

    // Lists every configured repository by name only, with no transaction and no permission
    // filtering; returns an empty list when none exist.
    public List<RepositoryData> getRepositories() {
        List<RepositoryData> repos = new ArrayList<RepositoryData>();
        final List<RepositoryHandle> reps = AppConfig.getsConfig().getRepositoryManager().getHandles();
        for (RepositoryHandle rh : reps) {
            repos.add(new RepositoryData(rh.getName()));
        }
        return repos;
    }
}
