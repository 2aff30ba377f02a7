/*
 * Lazily turns a project's review age buckets into a category dataset. The dataset has one column
 * per bucket description and one row per segment name. A bucket flagged as having no reviews gets
 * a zero under the row "Review", so it still shows as an empty bar.
 */
package com.evbevex.crucible.reports.reviews;

import com.evbevex.crucible.actions.project.ReviewAgeBucket;
import com.evbevex.crucible.actions.project.ReviewAgeBucketSegment;
import com.evbevex.crucible.actions.project.ReviewAgeBuckets;
import com.evbevex.crucible.model.Project;

import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class ReviewAgeDatasetMaker {
    private DefaultCategoryDataset ageDataSet;
    private Project project;

    public ReviewAgeDatasetMaker(Project project) {
        this.project = project;
    }

    public CategoryDataset getDataSet() {
        if (ageDataSet == null) {
            makeDataset(project);
        }
        return ageDataSet;
    }


    public Project getProject() {
        return project;
    }


    private void makeDataset(Project project) {
        ageDataSet = new DefaultCategoryDataset();

        ReviewAgeBuckets ageBuckets = new ReviewAgeBuckets(project);

        for (ReviewAgeBucket r : ageBuckets.getBuckets()) {
            if (!r.isNoReviews()) {
                 for (ReviewAgeBucketSegment s : r.getSegments()) {
                     // addValue replaces a value that already exists for the same row and column.
                     // The row order is the order in which segment names are first seen, and
                     // ReviewAgeChart picks colours by that order.
                     ageDataSet.addValue(s.getCount(), s.getName(), r.getDescription());
                 }
            } else {
                // The "Review" row is added only when some bucket has no reviews, and it can shift
                // the row indices that the chart colours by.
                ageDataSet.addValue(0,  "Review", r.getDescription());
            }
        }
    }
}
