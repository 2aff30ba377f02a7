/*
 * Exercises the static StateCountCache: it stores counts keyed by a date and two strings, reads
 * them back, expires entries older than a cutoff date, and flushes everything. The cache is
 * process-wide state, so each test begins and ends with a flush. Every lookup reuses the same
 * Calendar, so its time of day and milliseconds match the keys that were stored.
 */
package com.evbevex.crucible.reports.reviews;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public final class StateCountCacheTest {
  @Before
  public void setUp() {
    // Flushing first stops entries left by an earlier test in the same JVM from satisfying the
    // null and value checks below.
    StateCountCache.flush();
  }

  @After
  public void tearDown() {
    StateCountCache.flush();
  }

  @Test
  public void testCache() {
    Calendar cal = Calendar.getInstance();
    // Later calls reset only the date fields, so every key below carries 12:00:00 plus the
    // milliseconds captured by getInstance.
    cal.set(2000, 0, 1, 12, 0, 0); // Sat, 1st Jan 2000
    // Twenty consecutive days, Jan 1 to Jan 20: day n stores CR = n - 1 and CR-BAM = 21 - n, so
    // the two counts always sum to 20.
    for (int i = 0; i < 20; i++) {
      StateCountCache.put(cal.getTime(), "Review", "CR", i);
      StateCountCache.put(cal.getTime(), "Review", "CR-BAM", 20 - i);
      cal.add(Calendar.DAY_OF_MONTH, 1);
    }

    // test that everything got added correctly.
    cal.set(2000, 0, 1);
    assertEquals(0, StateCountCache.get(cal.getTime(), "Review", "CR").longValue());
    // Repeating the lookup checks that get leaves the stored count in place.
    assertEquals(0, StateCountCache.get(cal.getTime(), "Review", "CR").longValue());
    assertEquals(20, StateCountCache.get(cal.getTime(), "Review", "CR-BAM").longValue());
    assertNull(StateCountCache.get(cal.getTime(), "Review", "CR-FEDORA"));


    cal.set(2000, 0, 10);
    // Jan 10 was written at i = 9, so CR is 9 and CR-BAM is 20 - 9 = 11.
    assertEquals(9, StateCountCache.get(cal.getTime(), "Review", "CR").longValue());
    assertEquals(11, StateCountCache.get(cal.getTime(), "Review", "CR-BAM").longValue());

    cal.set(2010, Calendar.MARCH, 4);
    // A date that was never stored gives null rather than a zero count.
    assertNull(StateCountCache.get(cal.getTime(), "Review", "CR"));
    assertNull(StateCountCache.get(cal.getTime(), "Review", "CR-BAM"));

    // expire values upto Monday, 10th Jan 2000
    cal.set(2000, 0, 10);
    // The cutoff shares the entries' 12:00 time, so Jan 10 sits exactly on it; the checks below
    // show that entry survives, which makes the comparison strict.
    StateCountCache.expireOlderThan(cal.getTime());

    cal.set(2000, 0, 1);
    for (int i = 0; i < 9; i++) {
      assertNull(StateCountCache.get(cal.getTime(), "Review", "CR"));
      assertNull(StateCountCache.get(cal.getTime(), "Review", "CR-BAM"));
      cal.add(Calendar.DAY_OF_MONTH, 1);
    }

    // The Calendar now stands at Jan 10, carried on from the loop above through Jan 20.
    for (int i = 9; i < 20; i++) {
      assertEquals(i, StateCountCache.get(cal.getTime(), "Review", "CR").longValue());
      assertEquals(20 - i, StateCountCache.get(cal.getTime(), "Review", "CR-BAM").longValue());
      cal.add(Calendar.DAY_OF_MONTH, 1);
    }


    // expire again at an earlier date; the remaining entries must be unchanged.
    cal.set(2000, 0, 8);
    // Entries before Jan 8 were already removed, so this call leaves the cache unchanged.
    StateCountCache.expireOlderThan(cal.getTime());

    cal.set(2000, 0, 1);
    for (int i = 0; i < 9; i++) {
      assertNull(StateCountCache.get(cal.getTime(), "Review", "CR"));
      assertNull(StateCountCache.get(cal.getTime(), "Review", "CR-BAM"));
      cal.add(Calendar.DAY_OF_MONTH, 1);
    }

    for (int i = 9; i < 20; i++) {
      assertEquals(i, StateCountCache.get(cal.getTime(), "Review", "CR").longValue());
      assertEquals(20 - i, StateCountCache.get(cal.getTime(), "Review", "CR-BAM").longValue());
      cal.add(Calendar.DAY_OF_MONTH, 1);
    }


    // expire down to 19th Jan. only the entries for the 19th and 20th remain.
    cal.set(2000, 0, 19);
    StateCountCache.expireOlderThan(cal.getTime());

    cal.set(2000, 0, 17);
    assertNull(StateCountCache.get(cal.getTime(), "Review", "CR"));
    assertNull(StateCountCache.get(cal.getTime(), "Review", "CR-BAM"));

    cal.set(2000, 0, 18);
    assertNull(StateCountCache.get(cal.getTime(), "Review", "CR"));
    assertNull(StateCountCache.get(cal.getTime(), "Review", "CR-BAM"));

    cal.set(2000, 0, 19);
    // Jan 19 was written at i = 18, giving CR 18 and CR-BAM 2; Jan 20 gives 19 and 1.
    assertEquals(18, StateCountCache.get(cal.getTime(), "Review", "CR").longValue());
    assertEquals(2, StateCountCache.get(cal.getTime(), "Review", "CR-BAM").longValue());

    cal.set(2000, 0, 20);
    assertEquals(19, StateCountCache.get(cal.getTime(), "Review", "CR").longValue());
    assertEquals(1, StateCountCache.get(cal.getTime(), "Review", "CR-BAM").longValue());

    // flush the cache.
    StateCountCache.flush();

    cal.set(2000, 0, 20);
    assertNull(StateCountCache.get(cal.getTime(), "Review", "CR"));
    assertNull(StateCountCache.get(cal.getTime(), "Review", "CR-BAM"));
  }

}
