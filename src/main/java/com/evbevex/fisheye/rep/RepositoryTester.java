package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.config.ConfigException;

/**
 * Checks that a configured repository can be reached with its settings.
 */
public abstract class RepositoryTester {

    /**
     * @throws ConfigException telling what is wrong when the repository cannot be reached
     */
    public abstract void testConnection() throws ConfigException;
}
