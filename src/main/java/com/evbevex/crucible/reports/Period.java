package com.evbevex.crucible.reports;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.util.DateHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A span of time for reports and searches. A null end leaves that side open. Dates given as text
 * are read like dates in the query language (e.g. "2008-07-31"), in the configured timezone.
 */
public class Period {
    /**
     * Calendar field constants, passed to tMinus as the unit.
     */
    public static final int HOURS = Calendar.HOUR_OF_DAY;
    /**
     * Calendar.add carries into the year, so going back past the first day of the year still
     * works.
     */
    public static final int DAYS = Calendar.DAY_OF_YEAR;
    public static final int WEEKS = Calendar.WEEK_OF_YEAR;
    public static final int MONTHS = Calendar.MONTH;

    private Date from;
    private Date to;

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public Date getTo() {
        return to;
    }

    public void setTo(Date to) {
        this.to = to;
    }

    /**
     * Only the date is kept, so reading the string back gives the start of that day rather than
     * the stored time.
     */
    public String getFromStr() {
        return format(from);
    }

    public void setFromStr(String from) {
        this.from = parse(from);
    }

    public String getToStr() {
        return format(to);
    }

    public void setToStr(String to) {
        this.to = parse(to);
    }

    /**
     * From count units before now until now.
     */
    public void tMinus(int count, int unit) {
        // Calendar in the configured timezone, so units such as days and weeks follow its day
        // boundaries.
        Calendar cal = new GregorianCalendar(timezone());
        to = cal.getTime();
        // Example: tMinus(2, WEEKS) sets from to 14 days before to, at the same time of day.
        cal.add(unit, -count);
        from = cal.getTime();
    }

    public void lastWeek() {
        tMinus(1, WEEKS);
    }

    public void lastFortnight() {
        tMinus(2, WEEKS);
    }

    private static Date parse(String date) {
        Long time = DateHelper.parseDate(date, System.currentTimeMillis(), timezone());
        // A null parse result leaves that side of the period open.
        return time == null ? null : new Date(time.longValue());
    }

    private static String format(Date date) {
        if (date == null) return null;
        // A new format on each call, because SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.setTimeZone(timezone());
        return df.format(date);
    }

    private static TimeZone timezone() {
        // Looked up on each call, so a change to the configured timezone applies at once.
        return AppConfig.getsConfig().getTimezone();
    }
}
