/*
 * Turns a stream of state-change logs into a distribution of one numeric attribute per review,
 * plus the mean of that attribute. Subclasses decide which logs qualify a review and which
 * attribute to measure. The single processor instance accumulates across calls, so one calculator
 * serves one pass of records.
 */
package com.evbevex.crucible.actions.chart;

import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.StateChangeLog;
import com.evbevex.crucible.model.managers.LogRecordProcessor;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.reports.DistributionSparkLineCreator;
import com.evbevex.crucible.reports.SparkLineCreator;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class PerReviewSparklineCalculator extends BaseSparklineCalculator {

    abstract protected boolean includeReview(StateChangeLog log);

    abstract protected int getReviewAttribute(Review review);

    public PerReviewSparklineCalculator(Date from, Date to) {
        super(from, to);
    }

    @Override
    protected SparkLineCreator getCreator() {
        return new DistributionSparkLineCreator();
    }

    /**
     * process records into a distribution of a per-review attribute
     */
    private LogRecordProcessor processor = new LogRecordProcessor() {
        private static final int NUMBER_OF_BUCKETS = 30;

        private Map<Integer, Integer> attributeDistribution = new HashMap<Integer, Integer>();
        int currentReviewId = -1;
        boolean includeCurrentReview = false;

        boolean calculationsComplete = false;


        double reviewCount = 0;
        double attributeTotal = 0;



        // Logs must arrive grouped by review id, because a review is finished only when the id
        // changes. Once any log qualifies a review, the flag stays set until processReview resets
        // it.
        public void handle(StateChangeLog log) {
            if (log.getReviewId().intValue() != currentReviewId) {
                processReview();
                currentReviewId = log.getReviewId().intValue();
            }
            if(!includeCurrentReview) {
                includeCurrentReview = includeReview(log);
            }
        }

        // Flushes the last review, which handle never finishes because no later id follows it.
        public void afterFinalRecord() {
            processReview();
            calculationsComplete = true;
        }

        public double[] getData() {
            //assume attributeDistribution is sparse, so stick it in an array
            int maxCount = 0;
            for (int i : attributeDistribution.keySet()) {
                if (i > maxCount) {
                    maxCount = i;
                }
            }

            // Keys are scaled so the largest lands near the last bucket. With a maximum of 95 the
            // factor is 3, so 10 goes to bucket 3 and 95 to 31, which is clamped to 29. Below 30
            // the factor is 1 and each value gets its own bucket, and an empty map gives all
            // zeros.
            int bucketFactor = maxCount / NUMBER_OF_BUCKETS;
            if (bucketFactor == 0)bucketFactor = 1;

            //the array has one slot past the last bucket, which is left empty
            double[] frequencies = new double[NUMBER_OF_BUCKETS + 1];
            for (Map.Entry<Integer, Integer> e : attributeDistribution.entrySet()) {
                int index = e.getKey() / bucketFactor;
                if (index > NUMBER_OF_BUCKETS - 1) {
                    index = NUMBER_OF_BUCKETS - 1;
                }
                frequencies[index] += e.getValue();
            }

            return frequencies;
        }

        public double getSummary() {
            // Mean attribute over the included reviews: 2, 4 and 9 files give 5.0, and the result
            // is 0 when nothing was included.
            return reviewCount == 0 ? 0 : attributeTotal / reviewCount;
        }

        public boolean calculationsComplete() {
            return calculationsComplete;
        }

        private void processReview() {
            // The -1 sentinel skips the first call, which is made before any review is current.
            if (currentReviewId != -1 && includeCurrentReview) {
                Review review = ReviewManager.getReviewById(currentReviewId);
                int attributeValue = getReviewAttribute(review);
                Integer count = attributeDistribution.get(attributeValue);
                if (count == null) {
                    count = 1;
                } else {
                    count = count + 1;
                }

                reviewCount++;
                attributeTotal += attributeValue;
                attributeDistribution.put(attributeValue, count);
                //reset for the next review
                includeCurrentReview = false;

            }
        }

    };

    public LogRecordProcessor getLogRecordProcessor() {
        return processor;
    }
}
