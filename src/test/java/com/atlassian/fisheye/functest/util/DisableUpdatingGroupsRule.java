/*
 * JUnit rule that lets a test remove UPDATE_GROUP from the allowed operations of "Internal
 * Directory", then writes the original config back after the test. before clears the saved
 * snapshot, disableNow saves a snapshot and writes a reduced copy, and after writes the snapshot
 * back only if disableNow ran. The DirectoryManager arrives through the Spring-autowired setter
 * and must be set before disableNow is called.
 */
package com.atlassian.fisheye.functest.util;

import com.atlassian.crowd.embedded.api.Directory;
import com.atlassian.crowd.embedded.api.OperationType;
import com.atlassian.crowd.embedded.impl.ImmutableDirectory;
import com.atlassian.crowd.exception.DirectoryNotFoundException;
import com.atlassian.crowd.manager.directory.DirectoryManager;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import org.junit.rules.ExternalResource;
import org.springframework.beans.factory.annotation.Autowired;

public class DisableUpdatingGroupsRule extends ExternalResource
{
    private DirectoryManager directoryManager;
    private Directory originalDirectoryConfig;

    @Autowired
    public void setDirectoryManager(final DirectoryManager directoryManager)
    {
        this.directoryManager = directoryManager;
    }

    @Override
    protected void before() throws Throwable
    {
        // The reset lets one rule instance be disabled once per test method when reused across
        // methods.
        originalDirectoryConfig = null;
    }

    /**
     * Disables updating groups in Internal Directory
     *
     * Reverts group updating after the test case method has run.
     */
    public void disableNow() throws DirectoryNotFoundException
    {
        // A second call would snapshot the already-reduced config and make after() restore the
        // wrong state, so it fails fast with IllegalStateException.
        Preconditions.checkState(originalDirectoryConfig == null, "Rule has already been used in this test case");

        // The snapshot is taken before any change; it is exactly what after() writes back.
        originalDirectoryConfig = ImmutableDirectory.newBuilder(directoryManager.findDirectoryByName("Internal Directory")).toDirectory();
        ImmutableDirectory.Builder temporaryDirectoryConfig = ImmutableDirectory.newBuilder(originalDirectoryConfig);
        // The new allowed set is the original minus UPDATE_GROUP. For example, {CREATE_USER,
        // UPDATE_GROUP} becomes {CREATE_USER}, and a set without UPDATE_GROUP is unchanged.
        temporaryDirectoryConfig.setAllowedOperations(Sets.difference(originalDirectoryConfig.getAllowedOperations(), ImmutableSet.of(OperationType.UPDATE_GROUP)));
        directoryManager.updateDirectory(temporaryDirectoryConfig.toDirectory());
    }

    /**
     * Restores the original directory config, allowing groups to be updated again.
     */
    @Override
    protected void after()
    {
        try
        {
            // A null snapshot means disableNow never ran in this test, so there is nothing to
            // restore.
            if (originalDirectoryConfig != null) { directoryManager.updateDirectory(originalDirectoryConfig); }
        }
        catch (DirectoryNotFoundException ignored)
        {
            // If no directory found assume Internal Directory has been deleted as well
        }
        catch (Exception unexpected)
        {
            // Other failures are rethrown unchecked, because after() cannot declare checked
            // exceptions.
            Throwables.propagate(unexpected);
        }
    }
}
