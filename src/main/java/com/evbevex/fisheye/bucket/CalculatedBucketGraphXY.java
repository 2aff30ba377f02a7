package com.evbevex.fisheye.bucket;

import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.util.Pair;

import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.jfree.data.time.TimePeriodValues;
import org.jfree.data.time.TimePeriodValuesCollection;
import org.jfree.data.xy.CategoryTableXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * The graph data for the activity charts.
 *
 * The constructors take parameters for configuring the series for the line and
 * bar charts, to be used either for a chart page or for a mini chart.
 */
public class CalculatedBucketGraphXY extends CalculatedBucketGraph {

    private static final int DEFAULT_MAX_ELEMENTS = 10; //maximum no of series to graph

    private static final int MAX_BAR_WIDTH_CHARTPAGE = 5;   //thickest allowable bars for the chart page.
    private static final int MAX_BAR_WIDTH_MINICHART = 3;   //thickest allowable bars for a mini chart.
    private static final int GRAPH_BORDER_WIDTH = 30; //border, in pixels, in the graph, at the edges.

    private final XYSeriesCollection collectionLinecount = new XYSeriesCollection();   //individual series of points, used for a line chart
    private final TimePeriodValuesCollection collectionRevcount = new TimePeriodValuesCollection();   //individual series of points, used for a bar chart

    private final Date dateStart;
    private final Date dateEnd;
    private final boolean showLegend;

    public CalculatedBucketGraphXY() {
        showLegend = false;
        dateStart = new Date(0);
        dateEnd = new Date();
        //an empty graph, with no data in it.
    }

    /**
     * @param bucketsAll contains all the necessary data
     * @param width the width of the graph
     * @param maxItemsInChart the maximum number of items to show, for this chart
     */
    public CalculatedBucketGraphXY(
            TimeZone timeZone,
            BucketDataCollection bucketsAll,
            boolean isBranchOrMandatory,
            PeriodUnit periodSlurp,
            int width,
            Date dateStartEntered, Date dateEndEntered,
            String repname,
            boolean isMiniChart,
            boolean showBarsIndividually,
            Integer maxItemsInChart,
            RenamingRules renameRules) throws DbException {

        if (maxItemsInChart == null)
            maxItemsInChart = DEFAULT_MAX_ELEMENTS;

        // A legend appears only on a full chart page that combines the series into one.
        showLegend = !isMiniChart && !showBarsIndividually;

        Pair<Date, Date> dates = null;
        try {
            dates = calculateDates(dateStartEntered, dateEndEntered,
                    bucketsAll.getFirstBucket(), bucketsAll.getLastBucket(),
                    periodSlurp,
                    timeZone);
        } catch (InvalidBucketException e) {
            // When the dates fail, dates stays null and the branch below falls back to a range
            // from the epoch to now, with yearly periods.
            e.printStackTrace();
        }

        PeriodUnit periodGraph;
        if (dates == null) {
            dateStart = new Date(0);
            dateEnd = new Date();
            periodGraph = PeriodUnit.YEAR;

        } else {
            dateStart = dates.getFirst();
            dateEnd = dates.getSecond();
            periodGraph = choosePeriod(width, dateStart, dateEnd, isMiniChart);
        }

        constructXYSeries(bucketsAll, isBranchOrMandatory, periodSlurp, periodGraph, repname, maxItemsInChart, timeZone, renameRules);
    }

    public CalculatedBucketGraphXY(
            TimeZone timeZone,
            BucketDataCollection bucketsAll,
            boolean isBranchOrMandatory,
            PeriodUnit periodSlurp,
            PeriodUnit periodGraph,
            String repname,
            Integer maxElements,
            RenamingRules renameRules) throws DbException {
        if (maxElements == null) maxElements = DEFAULT_MAX_ELEMENTS;
        showLegend = false;
        dateStart = new Date(0);
        dateEnd = new Date();
        constructXYSeries(bucketsAll, isBranchOrMandatory, periodSlurp, periodGraph, repname, maxElements, timeZone, renameRules);



    }


    //finds an existing series for the specific cat, or creates a new one, and returns it
    //  so that it can be augmented
    XYSeries getSeriesLinecount(String key) {
        // The key is formatted here, and callers pass keys that have already been formatted, so
        // the formatting is applied twice.
        key = formatLabel(key);
        for (int i=0; i<collectionLinecount.getSeriesCount(); i++) {
            if (collectionLinecount.getSeriesKey(i).equals(key))  return collectionLinecount.getSeries(i);
        }

        // Created with autosort on and duplicate x values off, so adding a point at an end time
        // that already exists in this series fails.
        XYSeries series = new XYSeries(key, true, false);
        collectionLinecount.addSeries(series);
        return series;
    }

    //finds an existing series for the specific cat, or creates a new one, and returns it
    //  so that it can be augmented.  each category keeps a list of bars in a TimePeriodValues
    TimePeriodValues getSeriesRevcount(String key) {
        // Unlike the line count lookup, the key is used as given, with no formatting.
        for (int i=0; i<collectionRevcount.getSeriesCount(); i++) {
            if (collectionRevcount.getSeriesKey(i).equals(key)) return collectionRevcount.getSeries(i);
        }

        TimePeriodValues series = new TimePeriodValues(key);
        collectionRevcount.addSeries(series);
        return series;
    }

    public XYSeriesCollection getLinecountCollection() {
        return collectionLinecount;
    }

    public TimePeriodValuesCollection getRevisioncountCollection() {
        return collectionRevcount;
    }

    private void addDatapoint(String key,int linecountTotal, int revcountTotal, Period period, String tooltipLabel) {
        getSeriesLinecount(key).add(period.getEndTime(), linecountTotal);
        getSeriesRevcount(key).add(period.getTimePeriod(), revcountTotal);
        addRevcountTooltip(period, revcountTotal, tooltipLabel);
    }

    public XYSeries getSeriesLinecount() {
        if (collectionLinecount.getSeriesCount() == 0) {
            // A new empty series, not attached to the collection, so callers always get a series
            // object back.
            return new XYSeries("", true, false);
        } else {
            return collectionLinecount.getSeries(0);
        }
    }

    public CategoryTableXYDataset getRevcountForStack() {
        CategoryTableXYDataset data = new CategoryTableXYDataset();
        for (int i=0; i<collectionRevcount.getSeriesCount(); i++) {
            TimePeriodValues series = collectionRevcount.getSeries(i);
            for (int j=0; j<series.getItemCount(); j++) {
                // Each bar is placed at the midpoint of its time period, in milliseconds.
                data.add((series.getTimePeriod(j).getStart().getTime() + series.getTimePeriod(j).getEnd().getTime()) / 2,
                        series.getValue(j).doubleValue(), series.getKey().toString());

            }
        }
        return data;
    }

    /** Returns a list of the labels of the line count series, or an empty list when
     * there are no series or the first series has an empty label.
     */
    public String[] getLegendItems()
    {
        // An empty first label means an unlabeled single series, so no legend entries are
        // returned.
        if (collectionLinecount.getSeriesCount()==0||collectionLinecount.getSeries(0).getKey().equals("")) {
            return new String[]{};

        } else {

            String[] items = new String[collectionLinecount.getSeriesCount()];
            for (int i=0; i<collectionLinecount.getSeriesCount(); i++) {
                items[i] = (String)collectionLinecount.getSeries(i).getKey();
            }
            return items;
        }
    }


    public Date getStartDate() {
        return dateStart;
    }

    public Date getEndDate() {
        return dateEnd;
    }


    public boolean noGraphData() {
        // No data means no series at all, or exactly one series that has no points.
        return (collectionLinecount.getSeriesCount() == 0 || ((collectionLinecount.getSeriesCount() == 1) && (collectionLinecount.getSeries(0).getItemCount() == 0))) ;
    }

    public boolean isShowLegend() {
        return showLegend;
    }


    private Pair<Integer,Integer> getFirstBuckets(int firstBucketDataSlurp, PeriodUnit periodSlurp, PeriodUnit periodGraph, boolean isBranchOrMandatory, TimeZone timeZone) throws InvalidBucketException {
        Period firstPeriodGraphDate = new Period(periodGraph, dateStart, timeZone);    //first period based on the graph start date
        Period firstPeriodSlurpData = new Period(periodSlurp, firstBucketDataSlurp, timeZone);    //first period based on the earliest data
        Period firstPeriodGraphData = new Period(periodGraph, firstPeriodSlurpData.getStartDate(), timeZone);     //first period based on graph intervals
        // Moves one graph period earlier so that the first plotted point shows the state before
        // the data begins.
        if (isBranchOrMandatory) firstPeriodGraphData.setToNextBucket(-1);
        // The later of the two candidate start periods wins, so a requested start date can trim
        // data off the front.
        Period firstPeriodGraph = (firstPeriodGraphDate.getStartTime() > firstPeriodGraphData.getStartTime()) ? firstPeriodGraphDate : firstPeriodGraphData;
        //returns both the bucket number the graph uses and the one the bucket data uses

        return new Pair<Integer, Integer>(
                firstPeriodGraph.getBucket(), new Period(periodSlurp, firstPeriodGraph.getStartDate(), timeZone).getBucket());
    }

    private Pair<Integer,Integer> getLastBuckets(int lastBucketDataSlurp, PeriodUnit periodSlurp, PeriodUnit periodGraph, TimeZone timeZone) throws InvalidBucketException {
        Period lastPeriodGraphDate = new Period(periodGraph, dateEnd, timeZone);    //last period based on the graph end date
        Period lastPeriodSlurpData = new Period(periodSlurp, lastBucketDataSlurp, timeZone);         //last period based on the latest data
        Period lastPeriodGraphData = new Period(periodGraph, lastPeriodSlurpData.getEndDate(), timeZone);      //last data converted to graph intervals
        // The earlier of the two candidates, so the graph ends at whichever comes first: the
        // requested end or the data.
        Period lastPeriodGraph = (lastPeriodGraphDate.getStartTime() < lastPeriodGraphData.getStartTime()) ? lastPeriodGraphDate : lastPeriodGraphData;

        return new Pair<Integer, Integer>(
                lastPeriodGraph.getBucket(), new Period(periodSlurp, lastPeriodGraph.getEndDate(), timeZone).getBucket());
    }

    private void constructXYSeries(
            BucketDataCollection allBuckets,
            boolean isBranchOrMandatory,
            PeriodUnit periodSlurp, PeriodUnit periodGraph,
            String repname,
            int MaxElements,
            TimeZone timeZone, RenamingRules renameRules) throws DbException {

                  try {
        //determine where in the bucket timeline the graph will start and end;  this sometimes isn't as
        //simple as putting the graph dates, since a graph will only look at data within the bucket-period window
        // containing the first/last selected bucket, and may want to extend the graph
        //if isBranchOrMandatory, the graph will want to start before the first buckets, to show the initial stub

            Pair<Integer,Integer> firstBuckets = getFirstBuckets(allBuckets.getFirstBucket(), periodSlurp, periodGraph, isBranchOrMandatory, timeZone);
            int firstGraphBucket = firstBuckets.getFirst();
            int firstSlurpBucket = firstBuckets.getSecond();
            Pair<Integer,Integer> lastBuckets = getLastBuckets(allBuckets.getLastBucket(), periodSlurp, periodGraph, timeZone);
            int lastGraphBucket = lastBuckets.getFirst();
            int lastSlurpBucket = lastBuckets.getSecond();

        //one datapoint is needed for each bucket in the graph
            int numDataPoints = lastGraphBucket - firstGraphBucket + 1;
            // One slot per graph bucket, from the first graph bucket to the last inclusive.
            Period[] dataPeriods = new Period[numDataPoints];

            for (int i = firstGraphBucket; i < lastGraphBucket + 1; i++) {
                dataPeriods[i - firstGraphBucket] = new Period(periodGraph, i, timeZone);
            }

            // add a series to the graph for each of the consolidated and sorted categories

            //todo if twice the same extn, need to combine linecounts
            //go through all of the categories, on their bar points
            for (Pair<String, BucketData> bucketData : allBuckets.consolidateAndSort(dateEnd, periodSlurp, periodGraph, timeZone, MaxElements, renameRules)) {
                //get the buckets in this category

                String key = formatLabel(bucketData.getFirst());
                BucketData buckets = bucketData.getSecond();
                //go through the buckets, accumulating the points for each period

                //linecount sums the entries; line count summarises revcount points, and relates to the end of that period
                //bar chart is one bar per period, not cumulative, and for the whole period
                int totalLinecount = 0;
                int[] linecount = new int[numDataPoints];
                int[] revcount = new int[numDataPoints];
                int index = 0;


                //each bucket contributing to the current bar
                for (Map.Entry<Integer, BucketDataElement> element : buckets) {
                    //buckets that are before the slurp start won't be used, in terms of graph data
                    if (element.getKey() < firstSlurpBucket) {
                        // Line counts from before the window are still added up, so the first
                        // point starts from the running total instead of zero.
                        totalLinecount += element.getValue().getLinecount();
                    } else if (element.getKey() > lastSlurpBucket) {
                        // The loop relies on the buckets being iterated in ascending key order;
                        // once past the window, nothing further can fall inside it.
                        break;

                    } else {
                            Period slurpPeriod = new Period(periodSlurp, element.getKey(), timeZone);
                            //advance to the graph bucket containing this slurp bucket, and add to its totals
                            while ((index < dataPeriods.length - 1) && (dataPeriods[index].getEndTime() < slurpPeriod.getEndTime())) index++;
                            linecount[index] += element.getValue().getLinecount();
                            revcount[index] += element.getValue().getRevcount();
                        }
                }
                // bar chart: can sum the counts for the buckets for each bar
                // line chart:  can sum the file count and each file's contribution.



                //line count from before the start of the graph is included in the first displayed data point
                for (int i = 0; i < numDataPoints; i++) {
                    // The line series is cumulative, while the bar series takes the count for each
                    // period on its own.
                    totalLinecount += linecount[i];
                    addDatapoint(key, totalLinecount, revcount[i], dataPeriods[i], key);
                }

                //if there is only one datapoint, no line would be shown at all, so need to add the same point again
                if (numDataPoints == 1) {
                    // A second point one period earlier, with the same total and a zero bar, so
                    // the line has two ends.
                    Period periodExtra = dataPeriods[0].getNextBucket(-1);
                    addDatapoint(key, totalLinecount, 0, periodExtra, key);


                }
            }
        } catch (InvalidBucketException e) {
            // On a bucket error the series built so far stay in place and the graph may be
            // incomplete.
            Logs.APP_LOG.warn("Repository " + repname + ": Error parsing bucket: " + e.getMessage());
        }

    }


    /**
    Work out what dates to use as the start and end of the graph.
    When no dates are given, the range of the data is used.
    <p>
    If there is little data, try to avoid graphing a vanishingly small fragment of the timeline
     *
     * @param dateStart    selected by the user, or null; used to select the first bucket to show
     * @param firstBucket   where the graph data starts from
     */
    static Pair<Date, Date> calculateDates(
            Date dateStart, Date dateEnd,
            int firstBucket, int lastBucket,
            PeriodUnit periodSlurp,
            TimeZone timeZone) throws InvalidBucketException {

        // An inverted bucket range collapses to a single bucket, so the data periods below are
        // never reversed.
        if (firstBucket > lastBucket) lastBucket = firstBucket;

        Period periodDataStart = new Period(periodSlurp, firstBucket, timeZone);
        Period periodDataEnd = new Period(periodSlurp, lastBucket, timeZone);
        if (dateStart == null) dateStart = periodDataStart.getStartDate();
        // A missing end date becomes the start of the last data bucket, not its end.
        if (dateEnd == null) dateEnd = periodDataEnd.getStartDate();
        //if dates ended up in the wrong order, use the range of the data
        if (dateEnd.getTime() < dateStart.getTime()) {
            dateStart = periodDataStart.getStartDate();
            dateEnd = periodDataEnd.getEndDate();
        }

        //date period entered by the user
        Period periodParamStart = new Period(periodSlurp, dateStart, timeZone);
        // The later of the requested start and the data start, so the graph never begins before
        // the data.
        Period minPeriod = (periodParamStart.getBucket() > periodDataStart.getBucket()) ? periodParamStart : periodDataStart;

        Period periodParamEnd = new Period(periodSlurp, dateEnd, timeZone);

        // The earlier of the requested end and the data end.
        Period maxPeriod = (periodParamEnd.getBucket() < periodDataEnd.getBucket()) ? periodParamEnd : periodDataEnd;

        //if user dates had been before or after the actual data, use the actual data alone
        if (minPeriod.getStartTime() > maxPeriod.getStartTime())  {
            minPeriod = periodDataStart;
            maxPeriod = periodDataEnd;
        }

        //ensure the graph has at least a certain number of buckets, so small amounts of data aren't stretched too far
        while (maxPeriod.getBucket()  - minPeriod.getBucket() < 7) {
            maxPeriod.setToNextBucket(1);
            minPeriod.setToNextBucket(-1);
        }

       //Also add a little bit extra, in case the dates are right against one end or other

        long buffer = (maxPeriod.getEndTime() - minPeriod.getEndTime())/18;
        return new Pair<Date, Date>(new Date(minPeriod.getStartTime() - buffer), new Date(maxPeriod.getEndTime() + buffer));
    }

    /**
     * Choose which time period (day/week/month/quarter/year) buckets the xy graph representation will use.
     */
    static PeriodUnit choosePeriod(int graphWidth, Date minDate, Date maxDate, boolean isMiniChart) {
       
        // choose the smallest bucket size whose number of buckets fits into the width,
        // given the thickest allowable bar

        PeriodUnit result;

        // Span of the graph in milliseconds; the date range is converted into day, week, month,
        // quarter and year counts below.
        long length = maxDate.getTime() - minDate.getTime();
        // Number of bars that fit across the plot. Example: width 530 on a chart page gives (530 -
        // 30) / 5 = 100 bars, and a mini chart of the same width gives 500 / 3 = 166.
        final long maxBuckets = (graphWidth - GRAPH_BORDER_WIDTH) / (isMiniChart ? MAX_BAR_WIDTH_MINICHART : MAX_BAR_WIDTH_CHARTPAGE);
        // The right-hand side is long division, so the day count is truncated to a whole number
        // before being stored as a double.
        double days = length / PeriodUnit.MS_IN_1_DAY;
        double weeks = days / 7;
        double months = days / 30.4;
        double years = days / 365.25;
        double quarters = years * 4;

        // YEAR is the fallback when even the quarter count does not fit into maxBuckets.
        result = PeriodUnit.YEAR;
        if (days < maxBuckets) {
            result = PeriodUnit.DAY;
        } else if (weeks < maxBuckets) {
            result = PeriodUnit.WEEK;
        } else if (months < maxBuckets) {
            result = PeriodUnit.MONTH;
        } else if (quarters < maxBuckets) {
            result = PeriodUnit.QUARTER;
        }
        return result;
    }

    class ParamSet {

        ParamSet (TimeZone timeZone,
            BucketDataCollection bucketsAll,
            boolean isBranchOrMandatory,
            PeriodUnit periodSlurp,
            int width,
            Date dateStartEntered, Date dateEndEntered,
            String repname,
            boolean isMiniChart,
            boolean showBarsIndividually,
            int maxItemsInChart, RenamingRules renameRules) {}

        ParamSet (TimeZone timeZone,
            BucketDataCollection bucketsAll,
            boolean isBranchOrMandatory,
            PeriodUnit periodSlurp,
            int width,
            Date dateStartEntered, Date dateEndEntered,
            String repname,
            boolean isMiniChart,
            boolean showBarsIndividually, RenamingRules renameRules) {}

        ParamSet (TimeZone timeZone,
            BucketDataCollection bucketsAll,
            boolean isBranchOrMandatory,
            PeriodUnit periodSlurp,
            PeriodUnit periodGraph,
            String repname) {}

    }
}
