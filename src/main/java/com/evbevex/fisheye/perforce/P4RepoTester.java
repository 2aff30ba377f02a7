package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.perforce.client.P4Client;
import com.evbevex.fisheye.perforce.client.P4ClientException;
import com.evbevex.fisheye.rep.RepositoryTester;

import java.util.Map;

/**
 * Checks that the Perforce server answers and that the repository's depot path can be read.
 */
public class P4RepoTester extends RepositoryTester {
    private final P4Client client;

    public P4RepoTester(P4Client client) {
        this.client = client;
    }

    /**
     * Both calls must succeed. The latest revision is not used; fetching it only checks that the
     * depot path can be read.
     */
    public void testConnection() throws ConfigException {
        try {
            Map info = client.info();
            // A null answer counts as a failed connection, not as an empty one.
            if (info == null) {
                throw new ConfigException("The Perforce server gave no information");
            }
            client.getLatestRevision();
        } catch (P4ClientException e) {
            throw new ConfigException("Unable to connect to the Perforce server: " + e.getMessage(), e);
        }
    }
}
