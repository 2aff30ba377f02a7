/*
 * Contract for actions that expose available authors, available branches and a wayback spec.
 */
package com.evbevex.crucible.actions;

import com.evbevex.fisheye.web.WaybackSpec;

import java.util.List;

public interface ConstraintExplorer {
    List getAvailableAuthors();

    List getAvailableBranches();

    WaybackSpec getWbSpec();
}
