/*
 * RepositoryManager for tests in which every method does nothing. Each method returns null, zero
 * or false, so the code under test sees no repositories, no handles and nothing running.
 */
package com.evbevex.fisheye.config;

import com.atlassian.fisheye.StoppableVisitor;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.PassivationStats;
import com.evbevex.fisheye.rep.RepositoryHandle;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class DummyRepositoryManager implements RepositoryManager {
    @Override public RepositoryHandle getRepository(String name) {
        return null;
    }

    @Override public void fullShutdown() {

    }

    public void init() throws ConfigException {

    }

    /**
     * Returns null rather than an empty list, so a test that needs handles must use a different
     * manager.
     */
    @Override public List<RepositoryHandle> getHandles() {
        return null;
    }

    public int getNumberNotStopped() {
        return 0;
    }

    public boolean isRepositoriesAllRunning() {
        return false;
    }

    public int getNumberNotRunning() {
        return 0;
    }

    @Override public Map<String, RepositoryHandle> getHandleMap() {
        return null;
    }

    public void reloadList() throws ConfigException {

    }

    /**
     * Always reports false and never throws any of the declared exceptions.
     */
    @Override public boolean runRepository(String repositoryName) throws RepositoryHandle.StateException, IOException, DbException, ConfigException, LicensePolicyException {
        return false;
    }

    public void testConnection(String repositoryName) throws ConfigException {

    }

    /**
     * The visitor is never called, so a visit sees no repositories.
     */
    public void visitAccessibleRepositories(StoppableVisitor<RepositoryHandle> visitor) {

    }

    public void runRepositories() {

    }

    public void runRepositories(boolean runAgainstExistingDB) {

    }

    public int getClearCaseRepoCount() {
        return 0;
    }

    public long getLastModified(String repoName) {
        return 0;
    }

    public long getLastModified() {
        return 0;
    }

    /**
     * Callers get null here and receive no stats object.
     */
    public PassivationStats getPassivationStats() {
        return null;
    }
}
