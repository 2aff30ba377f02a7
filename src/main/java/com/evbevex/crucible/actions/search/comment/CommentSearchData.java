/*
 * Holds the criteria of a comment search together with the selectable metric options of the newest
 * metrics configuration. On construction, every integer option of each single-choice comment field
 * becomes a MetricDO with a running id. Each MetricDO is stored as the same object in a by-name
 * list and a by-id map, so a selection made through setMetric shows up in both views. The other
 * properties are plain criteria, except setPermaId, which also looks up and attaches the matching
 * review.
 */
package com.evbevex.crucible.actions.search.comment;

import com.evbevex.crucible.configuration.metrics.FieldDefinition;
import com.evbevex.crucible.configuration.metrics.MetricsConfig;
import com.evbevex.crucible.configuration.metrics.MetricsManager;
import com.evbevex.crucible.model.PermaIdFormatException;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.reports.Period;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CommentSearchData {
    private Integer projectId;
    private String text;
    private boolean defects;
    private boolean comments;
    private String[] state;
    private String authorName;
    /**
     * Starts as an empty Period rather than null, so a search that never sets one still has a
     * period object.
     */
    private Period period = new Period();
    /**
     * Has no setter, so it is true for every instance.
     */
    private boolean notDeleted = true;
    /**
     * Maps a metric name to its options in the order makeMetrics found them; the lists share their
     * MetricDO objects with metricsById.
     */
    private Map<String, ArrayList<MetricDO>> metricsByName = new HashMap<String, ArrayList<MetricDO>>();
    private Map<Integer, MetricDO> metricsById = new HashMap<Integer, MetricDO>();
    MetricsConfig metricsConfig;
    private Review owningReview;
    private String permaId;


    /**
     * One selectable option of a metric: id is the running index from makeMetrics, fieldName is
     * the option's name and fieldId is its integer value in the configuration, while selected
     * marks whether the search filters on it.
     */
    public class MetricDO {
        private Integer id;
        private String metricName;
        private String fieldName;
        private Integer fieldId;
        private boolean selected = false;

        public MetricDO(Integer id, String metricName, String fieldName, Integer fieldId, boolean selected) {
            this.id = id;
            this.metricName = metricName;
            this.fieldName = fieldName;
            this.fieldId = fieldId;
            this.selected = selected;
        }

        public Integer getId() {
            return id;
        }

        public String getMetricName() {
            return metricName;
        }

        public String getFieldName() {
            return fieldName;
        }

        public Integer getFieldId() {
            return fieldId;
        }


        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public CommentSearchData() {
        makeMetrics();
    }

    private void makeMetrics() {
        // The config comes back null when no version exists, and an invalid config is ignored, so
        // in both cases the search offers no metrics.
        MetricsConfig mc = MetricsManager.INSTANCE.getConfig(MetricsManager.INSTANCE.getLatestVersion());
        if (mc != null && mc.isValid()) {
            // Ids count only accepted options: if the first field visited has options Major=1 and
            // Minor=2, they get ids 0 and 1, and the next accepted option gets 2.
            int i = 0;
            for (FieldDefinition fd : mc.getCommentFields().values()) {
                for (Map.Entry entry : fd.getNamedEntries()) {
                    // Only single-choice select fields with integer values become search options;
                    // bounded, free and multi-select fields and non-integer options are skipped.
                    if (fd.isExclusiveSet() && entry.getValue() instanceof Integer) {
                        MetricDO mdo = new MetricDO(i, fd.getName(), (String) entry.getKey(), (Integer) entry.getValue(), false);
                        addToMaps(mdo);
                        i++;
                    }
                }
            }
        }
    }


    private void addToMaps(MetricDO mdo) {
        // Creates the list for a metric name on first use, then appends, so all options of one
        // metric stay grouped under one key.
        ArrayList<MetricDO> metricDOs = metricsByName.get(mdo.getMetricName());
        if (metricDOs == null) {
            metricDOs = new ArrayList<MetricDO>();
            metricsByName.put(mdo.getMetricName(), metricDOs);
        }
        metricDOs.add(mdo);
        metricsById.put(mdo.getId(), mdo);
    }

    public Integer getProjectId() {
        return projectId;
    }

    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isDefects() {
        return defects;
    }

    public void setDefects(boolean defects) {
        this.defects = defects;
    }

    public boolean isComments() {
        return comments;
    }

    public void setComments(boolean comments) {
        this.comments = comments;
    }

    public String[] getState() {
        return this.state;
    }

    public void setState(String[] state) {
        this.state = state;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public Collection<MetricDO> getMetrics() {
        return metricsById.values();
    }

    public Map<String, ArrayList<MetricDO>> getMetricsByName() {
        return metricsByName;
    }

    public Set<Map.Entry<String, ArrayList<MetricDO>>> getMetricEntriesByName() {
        return metricsByName.entrySet();
    }

    /**
     * Sets or clears one option; an id not in the map is ignored.
     */
    public void setMetric(Integer id, boolean value) {
        MetricDO mdo = metricsById.get(id);
        if (mdo != null) mdo.setSelected(value);
    }

    /**
     * Only ever selects: ids in the array are marked and nothing is cleared, while a null array or
     * an unknown id does nothing.
     */
    public void setMetric(Integer[] metric) {
        if (metric != null) {
            for (Integer id : metric) {
                MetricDO mdo = metricsById.get(id);
                if (mdo != null) mdo.setSelected(true);
            }
        }
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public boolean isNotDeleted() {
        return notDeleted;
    }

    public Review getReview() {
        return owningReview;
    }

    public void setReview(Review review) {
        this.owningReview = review;
    }

    public String getPermaId() {
        return permaId;
    }

    /**
     * Stores the perma id even when it cannot be parsed. A null value skips the lookup, and a
     * PermaIdFormatException is swallowed, which leaves the previously set review in place.
     */
    public void setPermaId(String permaId) {
        this.permaId = permaId;
        if (permaId == null)
            return;
        try {
            Review r = ReviewManager.getReviewByPermaId(permaId);
            setReview(r);
        } catch (PermaIdFormatException e) {
        }
    }

}
