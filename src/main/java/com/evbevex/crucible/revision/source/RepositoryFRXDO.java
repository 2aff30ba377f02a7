/*
 * View object for a repository file revision, answering the change-kind questions from the FishEye
 * file revision held by its RepositoryFileInfo. Each predicate returns false when the file info or
 * its FishEye revision is null.
 */
package com.evbevex.crucible.revision.source;

import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.revision.RepositoryFileInfo;
import com.evbevex.crucible.view.FRXDO;
import com.evbevex.fisheye.rep.FileRevision;

public class RepositoryFRXDO extends FRXDO {


    public RepositoryFRXDO(FileRevisionExtraInfo frx, CrucibleUser currentUser, String keywordOpts, boolean sideBySide, boolean softWrap) throws Exception {
        super(frx, currentUser, keywordOpts, sideBySide, softWrap);
    }

    /**
     * Assumes the inherited file info is a RepositoryFileInfo; any other type fails with a
     * ClassCastException.
     */
    private RepositoryFileInfo getRepositoryFileInfo() {
        return (RepositoryFileInfo)getFileInfo();
    }
    /**
     * Null when there is no file info, so the predicates test one value for both missing cases.
     */
    private FileRevision getFisheyeFileRevision() {
        return getRepositoryFileInfo() == null ? null : getRepositoryFileInfo().getFishEyeFileRevision();
    }

    @Override
    public boolean isAdded() {
        return getFisheyeFileRevision() != null && getRepositoryFileInfo().getFishEyeFileRevision().isAdded();
    }

    /**
     * A file counts as deleted when its FishEye revision is marked dead.
     */
    @Override
    public boolean isDeleted() {
        return getFisheyeFileRevision() != null && getRepositoryFileInfo().getFishEyeFileRevision().isDead();
    }

    @Override
    public boolean isChanged() {
        return getFisheyeFileRevision() != null && getRepositoryFileInfo().getFishEyeFileRevision().isModify();
    }

    @Override
    public boolean isMoved() {
        return getFisheyeFileRevision() != null && getRepositoryFileInfo().getFishEyeFileRevision().isMove();
    }

    @Override
    public boolean isCopied() {
        return getFisheyeFileRevision() != null && getRepositoryFileInfo().getFishEyeFileRevision().isCopy();
    }

}
