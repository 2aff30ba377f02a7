/*
 * Builds a JFreeChart pie dataset of line counts per key at one date from a BucketDataCollection.
 * The data constructors sum each key's bucket line counts up to the date with getLinecountAtDate
 * and store them through insertValue, which skips the two aggregate keys and replaces labels using
 * formatLabel. They then call reducePieData, which applies the renaming rules and folds small or
 * surplus slices into an "Other" slice. getLegendItems reads the reduced dataset to label each
 * slice with its percentage and count.
 */
package com.evbevex.fisheye.bucket;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.util.Pair;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.jfree.data.general.DefaultPieDataset;
import org.jfree.util.SortOrder;

public class CalculatedBucketGraphPie extends CalculatedBucketGraph {

    private DefaultPieDataset pieData = new DefaultPieDataset();
    private Date date;
    private final static double MIN_FRACTION_TO_SHOW = 0.03;
    private final static int MAX_ELEMENTS_TO_SHOW = 10;

	private TimeZone timeZone;
	
	/**
	 * Leaves pieData empty, so noGraphData reports true until values are inserted.
	 */
	public CalculatedBucketGraphPie(Date date, TimeZone timeZone) {
		this.timeZone = timeZone;
		this.date = date;
	}
	
	/**
	 * maxItems is unboxed when passed to reducePieData, so a null value would throw a
	 * NullPointerException; BucketGraph sends null to the other constructor instead.
	 */
	public CalculatedBucketGraphPie(Date date, BucketDataCollection bucketsAll, PeriodUnit periodSlurp, TimeZone timeZone, RenamingRules renameRules, Integer maxItems) throws DbException {
        this.timeZone = timeZone;
        this.date = date;
        for (Map.Entry<String, BucketData> data : bucketsAll) {
            insertValue(data.getKey(), getLinecountAtDate(data.getValue(), date, periodSlurp));
        }
        reducePieData(maxItems, renameRules);
    }

    public CalculatedBucketGraphPie(Date date, BucketDataCollection bucketsAll, PeriodUnit periodSlurp, TimeZone timeZone, RenamingRules renameRules) throws DbException {
        this.timeZone = timeZone;
        this.date = date;
        for (Map.Entry<String, BucketData> data : bucketsAll) {
            insertValue(data.getKey(), getLinecountAtDate(data.getValue(), date, periodSlurp));
        }
        reducePieData(MAX_ELEMENTS_TO_SHOW, renameRules);
    }

	/**
	 * Buckets are visited in ascending order and their line count deltas are summed. The sum stops
	 * before a bucket that starts after the date, or just after adding the bucket whose period
	 * contains the date. Buckets that fail to form a Period are skipped. Example: +100 on day 1,
	 * +20 on day 2 and +5 on day 3, with the date inside day 2, gives 120.
	 */
	private int getLinecountAtDate(BucketData bucketData, Date date, PeriodUnit periodSlurp) throws DbException {
        int linecount = 0;
        for (Map.Entry<Integer, BucketDataElement> buckets : bucketData) {
            try {
                Period period = new Period(periodSlurp, buckets.getKey(), timeZone);
                if (period.getStartTime() > date.getTime()) {
                    return linecount;
                }
                linecount += buckets.getValue().getLinecount();
                if (period.getEndTime() > date.getTime()) {
                    return linecount;
                }
            } catch (InvalidBucketException e) {
            }
        }
        return linecount;
    }


    public DefaultPieDataset getPieData() {
        return pieData;
    }

    /**
     * Reduces pie data - coalesces small values into a single "Other" entry
     */
    public void reducePieData(int maxItems, RenamingRules renameRules) {

    // Rename keys as required & consolidate values
        if(renameRules != null) {
            for (Pair<String, List<String>> rule : renameRules) {
                int total = 0 ;
                for (String s : rule.getSecond()) {
                    Number val = pieData.getValue(s);
                    if (val != null) {
                        total += val.intValue();
                        pieData.remove(s);
                    }

                }
                if(total != 0) {
                    // insertValue replaces a value held under the key, so it is merged in here.
                    int index = pieData.getIndex(formatLabel(rule.getFirst()));
                    if (index >= 0) {
                        total += pieData.getValue(index).intValue();
                    }
                    insertValue(rule.getFirst(), total);
                }
            }
        }


        // Total up all of the linecounts
        double total = 0.0;
        for (int i = 0; i < pieData.getItemCount(); i++) {
            total += pieData.getValue(i).doubleValue();
        }


        // One slot is kept free for "Other" unless the item count exactly matches maxItems. With
        // maxItems 10: 12 items keep at most 9, 10 items keep 10, and 4 items keep 4.
        int numNotOther;
        if (pieData.getItemCount() == maxItems) {
            numNotOther = maxItems;
        } else {
            numNotOther = Math.min(maxItems - 1, pieData.getItemCount());
        }

        // Sort in descending order
        pieData.sortByValues(SortOrder.DESCENDING);


        double other = 0.0;

        // Keep the largest values until one falls below the minimum fraction
        int i;
        // Values are sorted by size, so the first slice under 3% of the total ends the kept range.
        // With a total of 1000, a slice of 25 (2.5%) and every smaller slice are folded. When the
        // total is 0 the division gives NaN, no break happens, and all numNotOther slices are
        // kept.
        for (i = 0; i < numNotOther; i++) {
            if (pieData.getValue(i).doubleValue() / total < MIN_FRACTION_TO_SHOW) {
                break;
            }
        }

        // Merge remaining values
        while (pieData.getItemCount() > i) {
            other += (double) pieData.getValue(i).intValue();
            pieData.remove(pieData.getKey(i));
        }
        // The folded slices are removed in any case, but "Other" is added at the end only when
        // their sum is positive.
        if (other > 0.0) {
            pieData.insertValue(pieData.getItemCount(), "Other", other);
        }

    }

    /**
     * Each percentage is rounded separately, so the legend's percentages may not add up to exactly
     * 100.
     */
    public String[] getLegendItems() {
        String[] items = new String[pieData.getItemCount()];
        int total = 0;
        for (int i = 0; i < items.length; i++) {
            total += pieData.getValue(i).intValue();
        }
        for (int i = 0; i < items.length; i++) {
            items[i] = pieData.getKey(i) + " " +
                    Math.round(100.0f * pieData.getValue(i).floatValue() / total) + "% (" +
                    pieData.getValue(i).intValue() + ")";
        }
        return items;
    }


    public boolean noGraphData() {
        return pieData == null || pieData.getItemCount() == 0;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * The key is formatted before it is stored, which is why reducePieData looks up
     * formatLabel(rule.getFirst()) to find an existing target.
     */
    public void insertValue(String key, int linecountAtDate) {
        if (pieData == null) pieData = new DefaultPieDataset();
        if (!key.equals("__ALL_AUTHORS__") && !key.equals("__ALL_EXTENSIONS__")) {
            key = formatLabel(key);
            pieData.insertValue(0, key, linecountAtDate);
        }
    }
}
