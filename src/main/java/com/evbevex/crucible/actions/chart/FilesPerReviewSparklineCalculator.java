/*
 * Measures files per review. A review counts if any of its logs moves it into the review state on
 * a day at or after the start of the window, and its value is its number of file revisions.
 */
package com.evbevex.crucible.actions.chart;

import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.StateChangeLog;
import com.evbevex.crucible.model.managers.StateManager;

import java.util.Date;

public class FilesPerReviewSparklineCalculator extends PerReviewSparklineCalculator {
    final String reviewStateName;

    public FilesPerReviewSparklineCalculator(Date from, Date to) {
        super(from, to);
        reviewStateName = StateManager.INSTANCE.getReviewState().getName();
    }

    @Override
    protected boolean includeReview(StateChangeLog log) {
        int day = dayIndex(getFromDate(), log.getTimeStamp());
        return day >= 0 && log.getNewState().equals(reviewStateName);
    }

    @Override
    protected int getReviewAttribute(Review review) {
        return review.getFileRevisions().size();
    }
}
