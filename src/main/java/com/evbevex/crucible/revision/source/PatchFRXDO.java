/*
 * View object for a file revision that comes from an uploaded patch, answering the change-kind
 * questions from the DiffRevisionsInfo parsed from that patch instead of from a repository.
 */
package com.evbevex.crucible.revision.source;

import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.FileRevisionException;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.revision.diff.DiffRevisionsInfo;
import com.evbevex.crucible.view.FRXDO;

public class PatchFRXDO extends FRXDO {
    private final DiffRevisionsInfo dri;

    public PatchFRXDO(DiffRevisionsInfo dri, FileRevisionExtraInfo frx, CrucibleUser currentUser, String keywordOpts, boolean sideBySide, boolean softWrap) throws Exception {
        super(frx, currentUser, keywordOpts, sideBySide, softWrap);
        this.dri = dri;
    }

    @Override
    public boolean isAdded() {
        return dri.isAdded();
    }

    @Override
    public boolean isDeleted() {
        return dri.isDeleted();
    }

    @Override
    public boolean isChanged() {
        return dri.isChanged();
    }

    @Override
    public boolean isMoved() {
        return dri.isMoved();
    }

    @Override
    public boolean isCopied() {
        return dri.isCopied();
    }    

    /**
     * A diff is shown only when the patch entry counts as changed or copied, so an entry that is
     * only added, deleted or moved shows none.
     */
    @Override
    public boolean isDisplayDiff() throws FileRevisionException {
        return isChanged() || isCopied();
    }

}
