/*
 * Loads one file revision record and wraps it in a view object carrying the requested diff and
 * whitespace options, for an AJAX response. The record is looked up by the numeric id when
 * setFrxid was called, otherwise by the perma id taken from the action path. The lookup runs
 * inside a transaction. On failure, execute returns ERROR, sets worked to false and leaves the
 * reason in errorMsg, which the error getters expose.
 */
package com.evbevex.crucible.actions;

import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.managers.FRXManager;
import com.evbevex.crucible.view.FRXDO;
import com.evbevex.fisheye.logging.Logs;

public class ViewFRXAction extends ReviewBaseAction implements AjaxResponse {
    private String frxPermaId;
    private boolean showAnnotation;
    private FRXDO frxDO;
    /**
     * Lines of diff context, read and written through the "u" bean property (getU/setU); defaults
     * to 3.
     */
    private int diffContext = 3;
    private boolean ignore_BL = true;
    private boolean ignore_w = false;
    private boolean ignore_b = true;

    /**
     * -1 means no numeric id was supplied, so execute falls back to frxPermaId.
     */
    private int frxid = -1;

    /**
     * Prefix only; execute appends the lookup key when nothing is found.
     */
    private String errorMsg = "Can't find files referenced by ";
    private boolean worked = true;

    /**
     * Drops the first character of the path info, so "/abc" gives "abc"; an empty string makes
     * substring(1) throw.
     */
    public void setActionPathInfo(String frxid) {
        this.frxPermaId = frxid.substring(1);
    }

    public void setFrxid(int id) {
        this.frxid = id;
    }

    public void setShowAnnotation(boolean showAnnotation) {
        this.showAnnotation = showAnnotation;
    }

    public FRXDO getFrxDO() {
        return frxDO;
    }

    public boolean isShowAnnotation() {
        return showAnnotation;
    }

    public int getU() {
        return diffContext;
    }

    public void setU(int diffContext) {
        this.diffContext = diffContext;
    }

    public boolean isIgnore_BL() {
        return ignore_BL;
    }

    public void setIgnore_BL(boolean ignore_BL) {
        this.ignore_BL = ignore_BL;
    }

    /**
     * Second request name that sets the same ignore_BL flag as setIgnore_BL.
     */
    public void setBl(boolean ignore_BL) {
        this.ignore_BL = ignore_BL;
    }

    public boolean isIgnore_w() {
        return ignore_w;
    }

    public void setIgnore_w(boolean ignore_w) {
        this.ignore_w = ignore_w;
    }

    public boolean isIgnore_b() {
        return ignore_b;
    }

    public void setIgnore_b(boolean ignore_b) {
        this.ignore_b = ignore_b;
    }

    /**
     * Clears both flags, then sets at most one: "b" sets ignore_b, "w" sets ignore_w, and any
     * other value, including null, leaves both false.
     */
    public void setWs(String val) {
        ignore_b = ignore_w = false;
        if ("b".equals(val)) {
            ignore_b = true;
        } else if ("w".equals(val)) {
            ignore_w = true;
        }
    }

    /**
     * Joins the set flags: both gives "bw", only ignore_w gives "w", neither gives "".
     */
    public String getIgnore2() {
        return (ignore_b ? "b" : "") + (ignore_w ? "w" : "");
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Fixed error key; the detail comes from getErrorDescription.
     */
    public String getError() {
        return "error.general";
    }

    public String getErrorDescription() {
        return getErrorMsg();
    }    

    public boolean isWorked() {
        return worked;
    }

    public String execute() {
        try {


            beginTx();
            FileRevisionExtraInfo frx;
            String errorSuf;
            // A numeric id, when present, wins over the perma id.
            if (frxid != -1) {
                frx = FRXManager.getById(new Integer(frxid));
                errorSuf = "file revision ID " + frxid;
            } else {
                frx = FRXManager.getByPermaId(frxPermaId);
                errorSuf = "file revision PermaId " + frxPermaId;
            }
            // Not found: errorMsg becomes, for example, "Can't find files referenced by file
            // revision ID 42".
            if (frx == null) {
                errorMsg = errorMsg + errorSuf;
                worked = false;
                return ERROR;
            }
            frxDO = makeFRXDO(frx);
            // With annotation requested, the from-revision is cleared on the view object.
            if (showAnnotation) {
                frxDO.setFromRevision(null);
            }
            frxDO.setDiffContext(diffContext);
            frxDO.setIgnore_BL(ignore_BL);
            frxDO.setIgnore_b(ignore_b);
            frxDO.setIgnore_w(ignore_w);
            commitTx();
            return SUCCESS;

        } catch (Exception e) {
            Logs.APP_LOG.error("Problem creating FRXDO from frx", e);
            errorMsg = "Problem creating FRXDO from frx: " + e.getMessage();
            worked = false;
            return ERROR;
        } finally {
            // Runs on every exit, including the ERROR returns that never reach commitTx.
            rollbackTxIfNotCommited();
        }

    }
}
