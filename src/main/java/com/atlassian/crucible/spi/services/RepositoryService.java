package com.atlassian.crucible.spi.services;

import com.atlassian.crucible.spi.data.RepositoryData;

import java.util.List;

/**
 * Read-only service: it only lists repositories and offers no way to change them.
 */
public interface RepositoryService
{
	/**
	 * Gets a list of all of the repositories known to Crucible.
	 *
	 * @return a list of repositories known to Crucible.
	 */
	List<RepositoryData> getRepositories();
}
