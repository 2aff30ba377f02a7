package com.evbevex.crucible.actions.project;

import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.managers.ReviewManager;

import java.util.Date;

/**
 * How many reviews of a project were started (created, and past draft) in a period.
 */
public class ReviewStartCount {
    private final Date from;
    private final Date to;
    private final String label;
    private final Project project;
    private Integer count;

    public ReviewStartCount(Date from, Date to, String label, Project project) {
        this.from = from;
        this.to = to;
        this.label = label;
        this.project = project;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        // Counted on the first call and cached; later calls do not query again, even if reviews
        // were created since. Null means not yet counted.
        if (count == null) {
            count = ReviewManager.countReviewsCreatedInPeriod(from, to, project);
        }
        return count;
    }
}
