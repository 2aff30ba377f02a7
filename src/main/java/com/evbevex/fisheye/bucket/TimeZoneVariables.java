package com.evbevex.fisheye.bucket;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Variable date values for a time zone.
 */
class TimeZoneVariables
{
    /**
     * Each entry is the local midnight at the start of a month, beginning with January 1970 in the
     * given zone.
     */
    public final long[] months;         //  Long values for the datetime of the first day of every month since 1970.
    public final int[] refDaysBuckets; //  Day bucket numbers where the local day start departs from a fixed 24-hour step
    public final long[] refDaysValues; //  Actual date Java-type timestamps for the refDaysBuckets dates

    public TimeZoneVariables(TimeZone timeZone)
    {
        // Calculate the months from 1970 until 10 years from now.
        GregorianCalendar cal = new GregorianCalendar(timeZone, Locale.ENGLISH);
        cal.add(Calendar.YEAR, 10);
        long endTime = cal.getTimeInMillis();
        // The month count is an estimate from an average month length, rounded up. It covers the
        // span from the epoch to ten years past now.
        int numMonths = (int) Math.ceil(endTime / PeriodUnit.MS_IN_AVERAGE_MONTH);

        months = new long[numMonths];

        // Calculate the months
        cal = new GregorianCalendar(timeZone, Locale.ENGLISH);
        cal.clear();
        cal.set(1970, 0, 1, 0, 0, 0);

        for (int i = 0; i < numMonths; i++) {
            months[i] = cal.getTimeInMillis();
            cal.add(Calendar.MONTH, 1);
        }

        // Calculate the reference days - there are exactly 24*60*60*1000 milliseconds in a day.
        cal = new GregorianCalendar(timeZone, Locale.ENGLISH);
        cal.clear();
        cal.set(1970, 0, 1, 0, 0, 0);

        // The reference days start at the first day of the week in 1970.
        while (cal.get(Calendar.DAY_OF_WEEK) != cal.getFirstDayOfWeek()) cal.add(Calendar.DAY_OF_YEAR, -1);

        List<Integer> refDaysBucketsList = new ArrayList<Integer>();
        List<Long> refDaysValuesList = new ArrayList<Long>();

        int bucket = 0;
        long value = 0;

        while (cal.getTimeInMillis() < endTime) {
            // Record a reference day only where the day start differs from a fixed 24-hour step (e.g. DST changes)
            if (value != cal.getTimeInMillis()) {
                value = cal.getTimeInMillis();
                refDaysBucketsList.add(bucket);
                refDaysValuesList.add(value);
            }
            value += PeriodUnit.MS_IN_1_DAY;
            bucket++;
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Translate the lists.
        refDaysBuckets = new int[refDaysBucketsList.size()];
        refDaysValues = new long[refDaysValuesList.size()];
        for (int i = 0; i < refDaysBuckets.length; i++) {
            refDaysBuckets[i] = refDaysBucketsList.get(i);
            refDaysValues[i] = refDaysValuesList.get(i);
        }
    }
}
