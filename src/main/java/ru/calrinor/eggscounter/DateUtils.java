package ru.calrinor.eggscounter;

import com.badlogic.gdx.utils.Array;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Date helpers. Dates are epoch milliseconds read in the default time zone, and a "day" is a
 * local calendar day, so every returned date is the local midnight of that day. Times of day are
 * milliseconds after midnight and are formatted arithmetically, without any time zone.
 */
public class DateUtils {
    private static final long HOUR = 3600000L;
    private static final long MINUTE = 60000L;
    private static final long DAY = 24 * HOUR;
    /**
     * Label of an empty or missing time list; IncubatorScreen uses the same "0" for a new empty
     * day, so a loaded empty list looks the same.
     */
    private static final String EMPTY_TIME_LIST = "0";

    public DateUtils() {
    }

    private static LocalDate day(long date) {
        return new LocalDate(date);
    }

    private static long midnight(LocalDate day) {
        // Start of day rather than 00:00, which does not exist in zones that switch DST at midnight.
        return day.toDateTimeAtStartOfDay().getMillis();
    }

    /** Local midnight of today. */
    public long today() {
        return midnight(LocalDate.now());
    }

    /** -1, 0 or 1 as a's day is before, the same as or after b's day; time of day is ignored. */
    public int compare(long a, long b) {
        return Integer.signum(day(a).compareTo(day(b)));
    }

    /** Midnight of the next (forward) or previous day, stepping by calendar, not by 24 hours. */
    public long getNextDate(boolean forward, long date) {
        return midnight(day(date).plusDays(forward ? 1 : -1));
    }

    public long getMidnight(long date) {
        return midnight(day(date));
    }

    /**
     * Start of the range shown for a period: 1 - first day of date's month, 2 - 1 January of
     * date's year, 3 (or any other) - 0L, a date before every record, which callers move to their
     * first record.
     */
    public long getFromPeriodDate(int period, long date) {
        switch (period) {
            case 1: return midnight(day(date).withDayOfMonth(1));
            case 2: return midnight(day(date).withDayOfYear(1));
            default: return 0L;
        }
    }

    /** Midnight of the last day of date's month. */
    public long getMaxDayInMonth(long date) {
        return midnight(day(date).dayOfMonth().withMaximumValue());
    }

    /** Midnight of 31 December of date's year. */
    public long getMaxMonth(long date) {
        return midnight(day(date).withMonthOfYear(12).withDayOfMonth(31));
    }

    /**
     * Period 1: last day of the next or previous month. Period 2: 31 December of the next or
     * previous year. Any other period has no neighbour and gives null.
     */
    public Long getNextPeriodDate(boolean forward, int period, long date) {
        int step = forward ? 1 : -1;
        switch (period) {
            case 1: return midnight(day(date).withDayOfMonth(1).plusMonths(step).dayOfMonth().withMaximumValue());
            case 2: return midnight(day(date).plusYears(step).withMonthOfYear(12).withDayOfMonth(31));
            default: return null;
        }
    }

    /** Calendar days from start's day to today: 0 on that day, 1 the day after, negative before. */
    public long getDaysFromDate(long start) {
        return Days.daysBetween(day(start), LocalDate.now()).getDays();
    }

    /**
     * The day numbers of date's month in rows of seven, weeks starting on Monday or, with
     * sundayFirst, on Sunday. Cells before the 1st and after the last day are null, so the size
     * is always a multiple of 7.
     */
    public Array<Integer> getMonth(long date, boolean sundayFirst) {
        LocalDate first = day(date).withDayOfMonth(1);
        int dayOfWeek = first.getDayOfWeek(); // 1 = Monday ... 7 = Sunday
        int blanks = sundayFirst ? dayOfWeek % 7 : dayOfWeek - 1;
        int days = first.dayOfMonth().getMaximumValue();
        Array<Integer> month = new Array<>();
        for (int i = 0; i < blanks; i++) month.add(null);
        for (int i = 1; i <= days; i++) month.add(i);
        while (month.size % 7 != 0) month.add(null);
        return month;
    }

    /** "HH:mm" of a time of day in milliseconds after midnight. */
    public String getTimeString(long time) {
        return getHours(time) + ":" + getMinutes(time);
    }

    /** Two-digit hour, 00..23; values outside one day wrap around. */
    public String getHours(long time) {
        return twoDigits(Math.floorMod(time, DAY) / HOUR);
    }

    /** Two-digit minute, 00..59. */
    public String getMinutes(long time) {
        return twoDigits(Math.floorMod(time, HOUR) / MINUTE);
    }

    /** All times on one line: "08:00, 13:00". Empty or null gives "0". */
    public String getTimeListLineLabel(long[] times) {
        return joinTimes(times, ", ");
    }

    /** One time per line. Empty or null gives "0". */
    public String getTimeListMultiLabel(long[] times) {
        return joinTimes(times, "\n");
    }

    /**
     * The first time and the number of the others: "08:00 +2" for three times, "08:00" for one.
     * Empty or null gives "0".
     */
    public String getTimeListShortLineLabel(long[] times) {
        if (times == null || times.length == 0) return EMPTY_TIME_LIST;
        String label = getTimeString(times[0]);
        return times.length > 1 ? label + " +" + (times.length - 1) : label;
    }

    private String joinTimes(long[] times, String separator) {
        if (times == null || times.length == 0) return EMPTY_TIME_LIST;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < times.length; i++) {
            if (i > 0) builder.append(separator);
            builder.append(getTimeString(times[i]));
        }
        return builder.toString();
    }

    private static String twoDigits(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
