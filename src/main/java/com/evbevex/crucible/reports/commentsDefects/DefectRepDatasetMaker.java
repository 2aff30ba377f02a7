/*
 * Lazily builds a pie dataset of defect counts from comment search criteria and one metric name.
 * The dataset stays empty when the search asks for comments but not defects. Otherwise the search
 * is switched to defects only. The dataset then gets either a single slice for a selected metric
 * with a matching name, or one slice per report returned for that metric name.
 */
package com.evbevex.crucible.reports.commentsDefects;

import com.evbevex.crucible.actions.search.comment.CommentSearchData;
import com.evbevex.crucible.model.managers.CommentManager;

import org.jfree.data.general.DefaultPieDataset;

public class DefectRepDatasetMaker {
    private DefaultPieDataset defectDataSet;
    private String metric;
    private long totalComments = 0, totalDefects = 0;
    private CommentSearchData sd;

    public DefectRepDatasetMaker(CommentSearchData sd, String metric) {
        this.sd = sd;
        this.metric = metric;
    }

    public DefaultPieDataset getPieDataSet() {
        if (defectDataSet == null) {
            makePieDataset();
        }
        return defectDataSet;
    }


     public String getMetric() {
        return metric;
    }

    public CommentSearchData getSd() {
        return sd;
    }

    public long getTotalComments() {
        return totalComments;
    }

    public long getTotalDefects() {
        return totalDefects;
    }


    private void makePieDataset() {
        defectDataSet = new DefaultPieDataset();

        // If comments are requested without defects, an empty pie dataset is returned and
        // totalDefects stays 0.
        if (!sd.isDefects() && sd.isComments())
            return;


        // search for defects and nothing but defects.
        sd.setComments(false);
        // This changes the CommentSearchData that was passed in, so the caller's object keeps
        // asking for defects only after this call.
        sd.setDefects(true);


        // we only have one metric -- so show just that metric selected
        for (CommentSearchData.MetricDO mdo : sd.getMetrics()) {
            // Only the first selected metric whose name equals `metric` is used, and the method
            // returns straight after adding its single slice.
            if (mdo.isSelected() && mdo.getMetricName().equals(metric)) {
                DefectReportDO dr = CommentManager.getDefectReport(sd, mdo);
                defectDataSet.setValue(dr.getName(), dr.getCount());
                totalDefects += dr.getCount();
                return;
            }
        }
        

        // Reached only when no selected metric matches. setValue replaces any earlier slice with
        // the same name.
        for (DefectReportDO dr : CommentManager.getDefectReports(sd, metric)) {
            defectDataSet.setValue(dr.getName(), dr.getCount());
            totalDefects += dr.getCount();
        }
    }
}
