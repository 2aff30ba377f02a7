package com.evbevex.fisheye.bucket;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Assert;
import org.junit.Test;

/**
 * Buckets are built against a fixed instant. Each expected value is derived below from
 * 2008-03-15T23:30Z.
 */
public class PeriodTest {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    /**
     * 3,600,000 ms.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    // 2008-03-15T23:30:00Z
    private static final Date LATE_ON_15_MARCH = new Date(1205623800000L);

    @Test
    public void dateFallsIntoItsBucketOfEachUnit() {
        // day buckets count from the Sunday before 1970-01-01, months from January 1970
        Period day = new Period(PeriodUnit.DAY, LATE_ON_15_MARCH, UTC);
        // 13957 = 13953 whole days from 1970-01-01 to the 15th, plus the 4 days back to that
        // earlier Sunday.
        Assert.assertEquals(13957, day.getBucket());
        // 1205539200000 = 13953 × 86,400,000, which is midnight UTC on the 15th.
        Assert.assertEquals(1205539200000L, day.getStartTime());
        // The end time is the last millisecond of the bucket, one before the next bucket starts.
        Assert.assertEquals(1205539200000L + 24 * HOUR - 1, day.getEndTime());

        // Integer division: 13957 / 7 = 1993.
        Assert.assertEquals(13957 / 7, new Period(PeriodUnit.WEEK, LATE_ON_15_MARCH, UTC).getBucket());
        // 2008 is 38 years after 1970, and March has zero-based index 2.
        Assert.assertEquals(38 * 12 + 2, new Period(PeriodUnit.MONTH, LATE_ON_15_MARCH, UTC).getBucket());
        // March falls in the first quarter of 2008, index 0.
        Assert.assertEquals(38 * 4, new Period(PeriodUnit.QUARTER, LATE_ON_15_MARCH, UTC).getBucket());
        Assert.assertEquals(38, new Period(PeriodUnit.YEAR, LATE_ON_15_MARCH, UTC).getBucket());
    }

    @Test
    public void bucketsFollowTheTimeZone() {
        // 23:30 UTC is already the 16th at +10:00, whose day starts at 14:00 UTC on the 15th
        Period day = new Period(PeriodUnit.DAY, LATE_ON_15_MARCH, TimeZone.getTimeZone("GMT+10:00"));
        // One day later than the UTC bucket.
        Assert.assertEquals(13958, day.getBucket());
        // 1205589600000 is 14 hours (50,400,000 ms) after UTC midnight on the 15th.
        Assert.assertEquals(1205589600000L, day.getStartTime());

        // the day summer time starts has 23 hours
        Period dstDay = new Period(PeriodUnit.DAY, new Date(1205539200000L + 15 * 24 * HOUR + 12 * HOUR),
                TimeZone.getTimeZone("Europe/London"));
        // The instant is noon UTC on 2008-03-30, 15 days after the 15th, so the bucket is 13957 +
        // 15.
        Assert.assertEquals(13972, dstDay.getBucket());
        // The end is inclusive, so the length is end − start + 1.
        Assert.assertEquals(23 * HOUR, dstDay.getEndTime() - dstDay.getStartTime() + 1);
    }

    @Test
    public void stepsAcrossBucketsAndRefusesOutOfRange() throws Exception {
        // Month bucket 38 × 12 + 11 is December 2008.
        Period december = new Period(PeriodUnit.MONTH, 38 * 12 + 11, UTC);
        Period january = december.getNextBucket(1);
        Assert.assertEquals(1230768000000L, january.getStartTime()); // 2009-01-01T00:00:00Z
        // Consecutive buckets abut with no gap and no overlap.
        Assert.assertEquals(january.getStartTime() - 1, december.getEndTime());

        try {
            // The constructor rejects year bucket 1000 with InvalidBucketException.
            new Period(PeriodUnit.YEAR, 1000, UTC);
            Assert.fail("a year beyond the month table was accepted");
        } catch (InvalidBucketException e) {
            // expected
        }
    }
}
