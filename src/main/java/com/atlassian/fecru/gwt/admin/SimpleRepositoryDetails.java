/*
 * Concrete subclass of RepositoryDetails with a no-argument constructor and one that passes kind,
 * name, display name and description straight to the superclass.
 */
package com.atlassian.fecru.gwt.admin;

import com.atlassian.fecru.gwt.admin.shared.repositories.RepositoryDetails;
import com.atlassian.fecru.gwt.admin.shared.repositories.RepositoryKind;

public class SimpleRepositoryDetails extends RepositoryDetails {
    public SimpleRepositoryDetails() {
    }

    public SimpleRepositoryDetails(RepositoryKind kind, String name, String displayName, String description) {
        super(kind, name, displayName, description);
    }
}
