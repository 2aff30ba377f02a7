package com.atlassian.crucible.scm;

import java.util.Set;

/**
 * Exposes the names of the repositories known to the source control layer.
 */
public interface SCMManager {
    Set<String> getRepositoryNames();
}
