package com.evbevex.fisheye.bucket;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.time.TimePeriod;

/**
 * A period class represents a period in time. e.g. from day/week 20 to day/week 21
 */
class Period {

    /**
     * Time unit used to mark buckets in time
     */
    private PeriodUnit periodUnit;

    /**
     * Index of the current period in time
     */
    private int bucket;

    /**
     * Date on which the current period starts
     */
    private Date startDate;

    /**
     * Date on which the current period ends
     */
    private Date endDate;

    /**
     * TimeZone used to convert dates to buckets
     */
    private TimeZone timeZone;

    /**
     *
     * @return a formatted string representing the period
     */
    @Override
    public String toString() {
        return bucket + " (" + getFormattedPeriod() + ")";
    }

    /**
     * Convert the period to a formatted human readable string that represents it.
     * @return a formatted string representing the period
     */
    public String getFormattedPeriod() {
        String result = startDate.toString();
        // A day period shows only its start; longer units show a start-end range.
        if (periodUnit != PeriodUnit.DAY) {
            result += " - " + endDate.toString();
        }
        return result;
    }

    /**
     * New period. Set new period to begining of epoch.
     * @param period PeriodUnit used to track the period
     * @param timeZone
     */
    public Period(PeriodUnit period, TimeZone timeZone) {
        periodUnit = period;
        this.timeZone = timeZone;
        // Starts on the bucket holding time 0 in this time zone.
        setPeriod(new Date(0));
    }

    /**
     * New period. Set new period to specified period based on bucket number.
     * @param period   PeriodUnit used to track the period
     * @param bucket
     * @param timeZone
     * @throws InvalidBucketException
     */
    public Period(PeriodUnit period, int bucket, TimeZone timeZone)
            throws InvalidBucketException {
        periodUnit = period;
        this.timeZone = timeZone;
        // Throws when bucket falls outside the precomputed month table for month-based units.
        setPeriod(bucket);
    }

    /**
     * New period. Set new period to specified period based on date.
     * @param period    PeriodUnit used to track the period
     * @param date
     * @param timeZone
     */
    public Period(PeriodUnit period, Date date, TimeZone timeZone) {
        periodUnit = period;
        this.timeZone = timeZone;
        setPeriod(date);
    }

    /**
     * From a given virtual period (bucket number since epoch), set the start
     * and end dates corresponding to the bucket.
     * @param bucket
     * @throws InvalidBucketException
     */
    public void setPeriod(int bucket) throws InvalidBucketException {
        this.bucket = bucket;
        this.startDate = bucketToStartDate(bucket);
        this.endDate = bucketToEndDate(bucket);
    }

    /**
     * From a given start date, calculate the virtual period (bucket number
     * since epoch) and the end date.
     * @param date
     */
    public void setPeriod(Date date) {
        // Dates are normalised to bucket bounds, so startDate is usually earlier than date.
        this.bucket = periodUnit.dateToBucket(date.getTime(), timeZone);
        this.startDate = new Date(periodUnit.bucketToStartDate(bucket, timeZone));
        this.endDate = new Date(periodUnit.bucketToEndDate(bucket, timeZone));
    }

    /**
     * From another period, copy its bucket, start date and end date
     * @param period
     */
    public void setPeriod(Period period) {
        this.bucket = period.getBucket();
        // Dates are copied so this period does not share mutable Date objects with the other.
        this.startDate = new Date(period.getStartTime());
        this.endDate = new Date(period.getEndTime());
    }

    /**
     * Get the virtual period (bucket number since epoch) of the current period.
     * @return virtual period
     */
    public int getBucket() {
        return bucket;
    }

    /**
     * Get the start date of the current period.
     * @return
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * Get the end date of the current period.
     * @return
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * Get the number of milliseconds since epoch of the start date of the period.
     * @return
     */
    public long getStartTime() {
        return startDate.getTime();
    }

    /**
     * Get the number of milliseconds since epoch of the end date of the period.
     * @return
     */
    public long getEndTime() {
        return endDate.getTime();
    }

    /**
     * Convert a virtual period (bucket number since epoch) to a date where
     * that period starts.
     * @param bucket
     * @return The date on which the period starts
     * @throws InvalidBucketException if the the bucket is out of bound
     */
    public Date bucketToStartDate(int bucket) throws InvalidBucketException {
        try {
            // Month-based units index a fixed table, so an out-of-range bucket shows up as an
            // array index error.
            return new Date(periodUnit.bucketToStartDate(bucket, timeZone));
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new InvalidBucketException("Invalid month or year bucket");
        }
    }

    /**
     * Convert a virtual period (bucket number since epoch) to a date where
     * that period ends.
     * @param bucket
     * @return The date on which the period ends
     * @throws InvalidBucketException if the the bucket is out of bound
     */
    public Date bucketToEndDate(int bucket) throws InvalidBucketException {
        try {
            return new Date(periodUnit.bucketToEndDate(bucket, timeZone));
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new InvalidBucketException("Invalid month or year bucket");
        }
    }

    /**
     * Modify the current period to be the next period.
     * @param step
     * @throws InvalidBucketException if the bucket number is out of range
     */
    public void setToNextBucket(int step) throws InvalidBucketException {
        // step may be negative; bucket changes before the dates are computed, so a failed lookup
        // leaves bucket updated but dates stale.
        setPeriod(this.bucket + step);
    }

    /**
     * Return a new period corresponding to the next period
     * @param step
     * @return the next Period
     * @throws InvalidBucketException if the target bucket number is out of range
     */
    public Period getNextBucket(int step) throws InvalidBucketException {
        return new Period(periodUnit, this.bucket + step, timeZone);
    }

    /**
     * Get the contents of the period as a ToolTip
     * @param tooltipDateFormat
     * @return A formatted string
     */
    public String getStringTT(SimpleDateFormat tooltipDateFormat) {
        // tooltipDateFormat is used as given, including its own time zone.
        String result = tooltipDateFormat.format(startDate);
        if (periodUnit != PeriodUnit.DAY) {
            result += " to " + tooltipDateFormat.format(endDate);
        }
        return result;
    }

    /**
     * Get a JFreeCharts TimePeriod
     * @return a new SimpleTimePeriod
     */
    public TimePeriod getTimePeriod() {
        // Both ends are inclusive instants; endDate is one millisecond before the next period
        // starts.
        return new SimpleTimePeriod(startDate, endDate);
    }

    /**
     * Get the time period
     * @return an instance of PeriodUnit
     */
    public PeriodUnit getPeriodUnit() {
        return periodUnit;
    }

}
