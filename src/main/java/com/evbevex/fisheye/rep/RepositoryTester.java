package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.config.ConfigException;

/**
 * Checks that a configured repository can be reached with its settings.
 */
public abstract class RepositoryTester {
    /**
     * @throws ConfigException when the repository cannot be reached or used with these settings
     */
    public abstract void testConnection() throws ConfigException;
}
