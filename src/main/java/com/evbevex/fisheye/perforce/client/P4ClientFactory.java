package com.evbevex.fisheye.perforce.client;

import com.evbevex.fisheye.perforce.P4RepositoryInfo;
import com.evbevex.fisheye.util.Throttle;

/**
 * Makes the p4 clients of one repository; every client shares the repository's throttle.
 */
public class P4ClientFactory {
    private final P4RepositoryInfo repoInfo;
    private final Throttle throttle;

    public P4ClientFactory(P4RepositoryInfo repoInfo, Throttle throttle) {
        this.repoInfo = repoInfo;
        this.throttle = throttle;
    }

    public P4Client createClient() throws P4ClientException {
        // A new client on every call; all of them share one throttle.
        return new P4Client(repoInfo, throttle);
    }
}
