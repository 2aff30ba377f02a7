package com.evbevex.fisheye.rep;

/**
 * Told when a repository's cache has taken in new data.
 */
public interface RepositoryListener {
    /**
     * Gets the name of the repository whose cache took in data.
     */
    void onRepositoryUpdate(String repositoryName);
}
