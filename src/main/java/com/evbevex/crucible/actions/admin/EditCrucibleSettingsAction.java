/*
 * Shows and saves the metrics configuration XML. getMetrics returns the submitted XML when there
 * is one, otherwise the XML of the latest stored version. When XML was submitted, execute stores
 * it as a new version in a transaction and reports the outcome as an action message. Validation
 * failures become action errors, one per XML error, with line and column when known.
 */
package com.evbevex.crucible.actions.admin;

import com.evbevex.crucible.actions.BaseAction;
import com.evbevex.crucible.configuration.metrics.MetricsManager;
import com.evbevex.crucible.configuration.metrics.XMLValidationException;
import com.evbevex.fisheye.util.StringUtil;

import java.util.Iterator;
import java.util.List;

import org.apache.xmlbeans.XmlError;

public class EditCrucibleSettingsAction extends BaseAction {

    private String xml;

    /**
     * Falls back to stored XML only when nothing was submitted, so a rejected submission is shown
     * again as typed.
     */
    public String getMetrics() {
        if (StringUtil.nullOrEmpty(xml)) {
            return MetricsManager.INSTANCE.getConfigDef(MetricsManager.INSTANCE.getLatestVersion()).getXml();
        }
        return xml;
    }

    public Integer getMetricsVersion() {
        return MetricsManager.INSTANCE.getLatestVersion();
    }

    public void setMetrics(String xml) {
        this.xml = xml;
    }


    /**
     * Empty or null XML skips saving and just redisplays; exceptions other than
     * XMLValidationException propagate after the finally block.
     */
    public String execute() throws Exception {
        if (!StringUtil.nullOrEmpty(xml)) {

            try {
                beginTx();
                Integer version = MetricsManager.INSTANCE.storeNewConfig(xml, false);
                // A version of -1 means the content matched the current version.
                if (version == -1) {
                    addActionMessage("Metrics config is identical to the current version.");
                } else {
                    addActionMessage("Saved metrics config as version " + version);
                }
                commitTx();
            } catch (XMLValidationException e) {
                addActionError("There was a problem setting the metrics configuration:");
                List<XmlError> errors =  e.getErrors();
                for (Iterator<XmlError> iterator = errors.iterator(); iterator.hasNext();) {
                    XmlError error = iterator.next();
                    String errorMsg = error.getMessage();
                    if (error.getLine() != -1) {
                        errorMsg += " on line " + error.getLine();
                    }
                    if (error.getColumn() != -1) {
                        errorMsg += " column " + error.getColumn();
                    }
                    addActionError(errorMsg);
                }
            } finally {
                rollbackTxIfNotCommited();
            }

        }

        // SUCCESS is returned even after validation errors; the errors travel as action errors.
        return SUCCESS;
    }
}
