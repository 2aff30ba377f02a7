/*
 * Checks that DefaultRepositoryManager.checkConfig throws ConfigException when two repositories
 * share a name or a display name, including when they differ only in letter case. It also checks
 * that checkConfig accepts a config whose names are all distinct. Each test adds three
 * repositories to the config field through createRepository and then runs the static check. JUnit
 * creates a fresh test instance per method, so repositories from one test never reach another.
 */
package com.evbevex.fisheye.config;

import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.RepositoryType;

import org.junit.Test;

public class DefaultRepositoryManagerTest
{
    /**
     * Starts as an empty config built through the generated factory, and each test appends its
     * repositories here.
     */
    private final ConfigDocument.Config config = ConfigDocument.Factory.newInstance().addNewConfig();

    @Test(expected = ConfigException.class)
    public void shouldThrowWhenDuplicateRepositoryNameFound() throws ConfigException
    {
        createRepository("foo", "display-name-1");
        createRepository("bar", "display-name-2");
        createRepository("foo", "display-name-3");
        // The new instance is discarded; checkConfig is static and is given the config directly.
        new DefaultRepositoryManager();
        DefaultRepositoryManager.checkConfig(config);
    }

    @Test(expected = ConfigException.class)
    public void shouldThrowWhenDuplicateRepositoryMixedCaseNameFound() throws ConfigException
    {
        createRepository("foo", "display-name-1");
        createRepository("bar", "display-name-2");
        // FOO is expected to collide with foo, so the name comparison must ignore case.
        createRepository("FOO", "display-name-3");
        new DefaultRepositoryManager();
        DefaultRepositoryManager.checkConfig(config);
    }

    @Test(expected = ConfigException.class)
    public void shouldThrowWhenDuplicateRepositoryDisplayNameFound() throws ConfigException
    {
        createRepository("name-1", "foo");
        createRepository("name-2", "bar");
        createRepository("name-3", "foo");
        new DefaultRepositoryManager();
        DefaultRepositoryManager.checkConfig(config);
    }

    @Test(expected = ConfigException.class)
    public void shouldThrowWhenDuplicateRepositoryMixedCaseDisplayNameFound() throws ConfigException
    {
        createRepository("name-1", "foo");
        createRepository("name-2", "bar");
        createRepository("name-3", "FOO");
        new DefaultRepositoryManager();
        DefaultRepositoryManager.checkConfig(config);
    }

    @Test
    public void shouldNotThrowWhenNoDuplicatesFound() throws ConfigException
    {
        createRepository("name-1", "display-name-1");
        createRepository("name-2", "display-name-2");
        createRepository("name-3", "display-name-3");
        new DefaultRepositoryManager();
        DefaultRepositoryManager.checkConfig(config);
    }

    /**
     * Appends a repository to the shared config and sets both names; no test here uses the
     * returned object.
     */
    private RepositoryType createRepository(String name, String displayName)
    {
        RepositoryType repository = config.addNewRepository();
        repository.setName(name);
        repository.setDisplayName(displayName);
        return repository;
    }
}
