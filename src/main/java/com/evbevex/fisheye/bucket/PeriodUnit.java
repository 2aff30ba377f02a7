package com.evbevex.fisheye.bucket;

import java.util.Arrays;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * A period unit represents a time unit. It's used to group objects into
 * buckets.
 */
public enum PeriodUnit {
    YEAR {
        @Override
        int dateToBucket(long date, TimeZone timeZone) {
            TimeZoneVariables vars = getTimeZoneVariables(timeZone);
            // Integer division floors toward zero, so negative month buckets round up, e.g. -1/12
            // gives 0.
            return (int)Math.floor(dateToMonthBucket(date,vars.months)/12);
        }

        @Override
        long bucketToStartDate(int bucket, TimeZone timeZone) {
            TimeZoneVariables vars = getTimeZoneVariables(timeZone);
            // Index bucket*12 must lie in the month table or an ArrayIndexOutOfBoundsException
            // results.
            return vars.months[bucket*12];
        }

        @Override
        long bucketToEndDate(int bucket, TimeZone timeZone) {
            TimeZoneVariables vars = getTimeZoneVariables(timeZone);
            // End is one millisecond before the next year starts, so the table must hold one more
            // entry than the last year needs.
            return vars.months[(bucket+1)*12] - 1;
        }
    },

    QUARTER {
        @Override
        int dateToBucket(long date, TimeZone timeZone) {
            TimeZoneVariables vars = getTimeZoneVariables(timeZone);
            return (int)Math.floor(dateToMonthBucket(date,vars.months)/3);
        }

        @Override
        long bucketToStartDate(int bucket, TimeZone timeZone) {
            TimeZoneVariables vars = getTimeZoneVariables(timeZone);
            return vars.months[bucket*3];
        }

        @Override
        long bucketToEndDate(int bucket, TimeZone timeZone) {
            TimeZoneVariables vars = getTimeZoneVariables(timeZone);
            return vars.months[(bucket+1)*3] - 1;
        }
    },

    MONTH {
        @Override
        int dateToBucket(long date, TimeZone timeZone) {
            TimeZoneVariables vars = getTimeZoneVariables(timeZone);
            return dateToMonthBucket(date, vars.months);
        }

        @Override
        long bucketToStartDate(int bucket, TimeZone timeZone) {
            TimeZoneVariables vars = getTimeZoneVariables(timeZone);
            return vars.months[bucket];
        }

        @Override
        long bucketToEndDate(int bucket, TimeZone timeZone) {
            TimeZoneVariables vars = getTimeZoneVariables(timeZone);
            return vars.months[bucket + 1] - 1;
        }
    },

    WEEK {
        @Override
        int dateToBucket(long date, TimeZone timeZone) {
            TimeZoneVariables vars = getTimeZoneVariables(timeZone);
            // dateToDayBucket returns an int, so /7 truncates toward zero before floor; negative
            // days round up.
            return (int) Math.floor(dateToDayBucket(date, vars) / 7);
        }

        @Override
        long bucketToStartDate(int bucket, TimeZone timeZone) {
            TimeZoneVariables vars = getTimeZoneVariables(timeZone);
            return dayBucketToDate(bucket * 7, vars);
        }

        @Override
        long bucketToEndDate(int bucket, TimeZone timeZone) {
            TimeZoneVariables vars = getTimeZoneVariables(timeZone);
            // The end is the next week's start minus one millisecond.
            return dayBucketToDate((bucket + 1) * 7, vars) - 1;
        }
    },

    DAY {
        @Override
        int dateToBucket(long date, TimeZone timeZone) {
            TimeZoneVariables vars = getTimeZoneVariables(timeZone);
            return dateToDayBucket(date, vars);
        }

        @Override
        long bucketToStartDate(int bucket, TimeZone timeZone) {
            TimeZoneVariables vars = getTimeZoneVariables(timeZone);
            return dayBucketToDate(bucket, vars);
        }

        @Override
        long bucketToEndDate(int bucket, TimeZone timeZone) {
            TimeZoneVariables vars = getTimeZoneVariables(timeZone);
            return dayBucketToDate(bucket + 1, vars) - 1;
        }
    };

    static final long MS_IN_1_DAY = 24 * 60 * 60 * 1000;
    static final long MS_IN_AVERAGE_MONTH = Math.round(2.62800288E09);
    /**
     * Shared cache keyed by TimeZone, filled lazily with no synchronisation.
     */
    static HashMap<TimeZone, TimeZoneVariables> timeZoneVariables = new HashMap<TimeZone, TimeZoneVariables>();
    
    private static TimeZoneVariables getTimeZoneVariables(TimeZone timeZone) {
        // Each zone's variables are built once and reused for later calls.
        if (timeZoneVariables.containsKey(timeZone)) {
            return timeZoneVariables.get(timeZone);
        } else {
            TimeZoneVariables vars = new TimeZoneVariables(timeZone);
            timeZoneVariables.put(timeZone, vars);
            return vars;
        }
    }

    /**
     * Round the number of whole days by finding the closest bucket to the left.
     * @param time
     * @param vars
     * @return An integer

     */
    private static int dateToDayBucket(long time, TimeZoneVariables vars) {                     
        // Reference points are sorted start times with matching day numbers, which keeps day
        // counting right across offset changes.
        int index = Arrays.binarySearch(vars.refDaysValues, time);
        if (index < 0) {
            // When the value is not found in the array, binarySearch returns
            // (-1 - insertion point). Converting back gives the index of the
            // closest reference on the right of the missing element.
            index = - 1 - index;
        }
        
        // Step back to the closest reference on the left
        if (index > 0) {
            index--;
        }
        
        // Whole days past the reference are added; e.g. reference day 100 plus 2.5 days of ms
        // gives day 102.
        return (int) (vars.refDaysBuckets[index] +
                Math.floor((time - vars.refDaysValues[index])/MS_IN_1_DAY));
    }
    
    /**
     * Used to get the date that corresponds to the number of whole days.
     * @param bucket
     * @param vars
     * @return the milliseconds since the beginning of the epoch
     */
    private static long dayBucketToDate(int bucket, TimeZoneVariables vars) {
        int index = Arrays.binarySearch(vars.refDaysBuckets, bucket);
        
        if (index >= 0) {
            return vars.refDaysValues[index];
        }
        
        // We add the difference between the bucket and the closest reference
        index = - 1 - index;
        // Step back to the reference before the bucket so the offset added is non-negative when
        // possible.
        if (index > 0) {
            index--;
        }
        // If the closest reference is higher than the last reference, use the last one
        if (index > vars.refDaysBuckets.length) {
            index = vars.refDaysBuckets.length -1; 
        }
        return vars.refDaysValues[index] + 
                (bucket - vars.refDaysBuckets[index]) * MS_IN_1_DAY;
    }

    /**
     * Finds the month bucket that corresponds to the specified date.
     * @param date
     * @param months start times of the months
     * @return integer representing the number of months elapsed since
     * the epoch time.
     */
    private static int dateToMonthBucket(long date, long[] months) {
        int index = Arrays.binarySearch(months, date);
        if (index < 0) {
            // Not found gives the insertion point minus one, the month starting before date; a
            // date before the first month gives -1.
            index = - (index + 2) ;
        }
        return index;
    }

    /**
     * Used to convert a date to a bucket
     * @param date
     * @param timeZone
     * @return an integer representing a virtual period
     */
    abstract int dateToBucket(long date, TimeZone timeZone);

    abstract long bucketToStartDate(int bucket, TimeZone timeZone);

    abstract long bucketToEndDate(int bucket, TimeZone timeZone);

}
