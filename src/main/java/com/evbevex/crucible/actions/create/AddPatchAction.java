/*
 * Adds a patch to the current review, taken either from an uploaded file or from text pasted into
 * the form, and lets the page list the review's existing patches and frxs. The setters fill the
 * form fields before doView runs. doView turns them into an upload item, creates a Patch from it,
 * ties the Patch to the review and adds the patch's revisions.
 */
package com.evbevex.crucible.actions.create;

import com.evbevex.crucible.model.Patch;
import com.evbevex.crucible.model.managers.PatchManager;
import com.evbevex.crucible.upload.UploadItem;
import com.evbevex.crucible.upload.UploadManager;
import com.evbevex.crucible.util.Filter;
import com.evbevex.crucible.util.FilterWrap;
import com.evbevex.crucible.util.PatchReviewCreationHelper;
import com.evbevex.crucible.view.PatchDO;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.StringUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class AddPatchAction extends EditRevisionsAction {

    /**** form handling members ****/
    // for the upload item param
    private File patch;
    private String patchText;
    private String patchFileName;
    private String patchContentType;

    private String errorMessage;
    private String description;

    public String getErrorMessage() {
        return errorMessage;
    }

    /**** getters and setters ****/

    public File getPatch() {
        return patch;
    }

    public void setPatch(File patch) {
        this.patch = patch;
    }

    public String getPatchText() {
        return patchText;
    }

    public void setPatchText(String patchText) {
        this.patchText = patchText;
    }

    public void setPatchFileName(String patchFileName) {
        this.patchFileName = patchFileName;
    }

    public void setPatchContentType(String patchContentType) {
        this.patchContentType = patchContentType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**** action behaviour ****/

    public String getErrorDescription() {
        return "error.unauthorized.change.description";
    }

    public String getError() {
        return "error.unauthorized.action";
    }

    /**
     * adds the uploaded or pasted patch to the review.
     */
    @Override
    public String doView() {
        // Access is checked before any input is read, so a refused user gets AccessError even when
        // no patch was sent.
        if (!isFileModifiable()) return "AccessError";
        try {
            UploadItem ui;
            // An uploaded file wins over pasted text: if both are sent, patchText is ignored.
            if (patch != null) {
                ui = UploadManager.createUploadItem(getCurrentUser(),
                        patch, patchFileName, patchContentType, description);
            } else {
                // With neither a file nor any text (null or empty), nothing is created and the
                // result is input.
                if (StringUtil.nullOrEmpty(patchText)) {
                    return "input";
                }
                // Pasted text is trimmed and stored under a fixed file name, content type and
                // description.
                ui = UploadManager.createUploadItemFromContent(getCurrentUser(),
                        "pasted.txt",
                        patchText.trim(),
                        "text/plain",
                        "pasted by user");
            }

            Patch p = PatchManager.createPatch(ui);
            // The review is set on the patch first, and the patch's revisions are then added to
            // that same review.
            p.setReview(getReview());

            PatchReviewCreationHelper.addAllPatchRevsToReview(p, getReview());

            return "success";
        } catch (Exception e) {
            Logs.APP_LOG.error("Error adding patch", e);
            addActionError("Error adding patch: " + e.getMessage());
            return "error";
        }
    }

    public Iterator getPatchDOs() {
        // Each Patch from getPatches is handed to the registered filter, which wraps it in a
        // PatchDO for the view.
        FilterWrap fl = new FilterWrap(getPatches().iterator());
        fl.registerFilter(new Filter() {
            public Object filter(Object source) {
                return new PatchDO((Patch) source);
            }
        });

        return fl;
    }

    public List getFrxs() {
        return getReview().getFrxs();
    }

    public boolean isPatchExists() {
        return !getPatches().isEmpty();
    }

    @Override
    public String getEditMode() {
        return "patch";
    }
}
