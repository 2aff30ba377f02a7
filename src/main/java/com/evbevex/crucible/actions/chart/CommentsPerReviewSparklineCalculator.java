package com.evbevex.crucible.actions.chart;

import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.StateChangeLog;
import com.evbevex.crucible.model.managers.StateManager;

import java.util.Date;

/**
 * How many comments the reviews closed in the period got.
 */
public class CommentsPerReviewSparklineCalculator extends PerReviewSparklineCalculator {
    final String closedStateName;

    public CommentsPerReviewSparklineCalculator(Date from, Date to) {
        super(from, to);
        // Looked up once when the calculator is built.
        closedStateName = StateManager.INSTANCE.getClosedState().getName();
    }

    @Override
    protected boolean includeReview(StateChangeLog log) {
        int day = dayIndex(getFromDate(), log.getTimeStamp());
        // Counts only entries into the closed state at or after from; to is not checked here.
        return day >= 0 && log.getNewState().equals(closedStateName);
    }

    @Override
    protected int getReviewAttribute(Review review) {
        return review.getCountAllCommentsInReview();
    }
}
