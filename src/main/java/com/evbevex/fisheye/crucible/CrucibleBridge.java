package com.evbevex.fisheye.crucible;

import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.syntax.SyntaxDefinition;

/**
 * com.evbevex.fisheye.crucible.CrucibleBridge.java
 */
public interface CrucibleBridge {

    /**
     * Called on startup to allow Fisheye to plug-in to Crucible.
     *
     * @throws ConfigException          if an error occurs
     */
    void startup() throws ConfigException;

    /**
     * Called on shutdown
     */
    void stop();

    /**
     * @return delegate responsible for linking within the enscript syntax
     */
    SyntaxDefinition getPermalinkLinker();

    void logSysinfo();

    /**
     * Creates a Crucible user with the given name. Any failure reaches the caller as a checked
     * Exception.
     */
    void createCrucibleUser(String username) throws Exception;
}
