/*
 * Checks DateUtils' day comparison, day and period stepping, day counts, month grids and
 * time-of-day strings. Expected dates are epoch milliseconds built by at, for a local date and
 * time, and day, for a local midnight.
 */
package ru.calrinor.eggscounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.utils.Array;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;

/**
 * Expected values come from java.time in the default zone, independently of the joda-time code
 * under test. Run also with -Duser.timezone=America/New_York to cover a DST switch.
 */
public class DateUtilsTest {
    private final DateUtils du = new DateUtils();

    private static long at(int y, int m, int d, int h, int min) {
        // Local date and time in the default zone, as epoch milliseconds.
        return LocalDateTime.of(y, m, d, h, min).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static long day(int y, int m, int d) {
        // Local midnight of the date in the default zone, as epoch milliseconds.
        return LocalDate.of(y, m, d).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void compareIgnoresTimeOfDay() {
        // compare returns -1, 0 or 1 by calendar day: 00:01 and 23:59 of one day give 0, while one
        // minute apart across midnight gives -1.
        assertEquals(0, du.compare(at(2024, 5, 10, 0, 1), at(2024, 5, 10, 23, 59)));
        assertEquals(-1, du.compare(at(2024, 5, 10, 23, 59), at(2024, 5, 11, 0, 1)));
        assertEquals(1, du.compare(at(2024, 5, 11, 0, 1), at(2024, 5, 10, 23, 59)));
        assertEquals(-1, du.compare(day(2023, 1, 1), day(2024, 12, 31)));
        assertEquals(day(2024, 5, 10), du.getMidnight(at(2024, 5, 10, 23, 59)));
    }

    @Test
    public void nextDateStepsByCalendarDay() {
        // From mid-afternoon the next date is the following midnight, across month and year ends.
        assertEquals(day(2024, 2, 1), du.getNextDate(true, at(2024, 1, 31, 15, 30)));
        assertEquals(day(2025, 1, 1), du.getNextDate(true, day(2024, 12, 31)));
        assertEquals(day(2024, 1, 31), du.getNextDate(false, day(2024, 2, 1)));
        assertEquals(day(2023, 12, 31), du.getNextDate(false, day(2024, 1, 1)));
        // 23- and 25-hour days where the zone has DST (e.g. New York).
        assertEquals(day(2024, 3, 11), du.getNextDate(true, day(2024, 3, 10)));
        assertEquals(day(2024, 11, 3), du.getNextDate(false, day(2024, 11, 4)));
    }

    @Test
    public void periodStartsAndEnds() {
        // Period 1 starts on the month's first day and period 2 on 1 January; period 3 starts
        // before 2000.
        assertEquals(day(2024, 2, 1), du.getFromPeriodDate(1, at(2024, 2, 29, 18, 0)));
        assertEquals(day(2024, 1, 1), du.getFromPeriodDate(2, at(2024, 8, 15, 18, 0)));
        assertEquals(-1, du.compare(du.getFromPeriodDate(3, day(2024, 8, 15)), day(2000, 1, 1)));
        // The last day of the month as midnight: 29 February in 2024, 28 in 2023; an input already
        // on the last day returns itself.
        assertEquals(day(2024, 2, 29), du.getMaxDayInMonth(at(2024, 2, 3, 12, 0)));
        assertEquals(day(2023, 2, 28), du.getMaxDayInMonth(day(2023, 2, 1)));
        assertEquals(day(2024, 4, 30), du.getMaxDayInMonth(day(2024, 4, 30)));
        // getMaxMonth gives 31 December of the date's year.
        assertEquals(day(2024, 12, 31), du.getMaxMonth(at(2024, 2, 29, 23, 0)));
    }

    @Test
    public void nextPeriodDate() {
        // Forward by month gives the end of the next month: from 31 January 2024 that is 29
        // February, and from 15 December 2024 it is 31 January 2025.
        assertEquals(Long.valueOf(day(2024, 2, 29)), du.getNextPeriodDate(true, 1, day(2024, 1, 31)));
        assertEquals(Long.valueOf(day(2025, 1, 31)), du.getNextPeriodDate(true, 1, day(2024, 12, 15)));
        assertEquals(Long.valueOf(day(2024, 2, 29)), du.getNextPeriodDate(false, 1, day(2024, 3, 31)));
        assertEquals(Long.valueOf(day(2023, 12, 31)), du.getNextPeriodDate(false, 1, day(2024, 1, 1)));
        // By year the result is 31 December of the next or previous year; period 3 and period 0
        // have no next period and give null.
        assertEquals(Long.valueOf(day(2025, 12, 31)), du.getNextPeriodDate(true, 2, day(2024, 2, 29)));
        assertEquals(Long.valueOf(day(2023, 12, 31)), du.getNextPeriodDate(false, 2, day(2024, 12, 31)));
        assertNull(du.getNextPeriodDate(true, 3, day(2024, 1, 1)));
        assertNull(du.getNextPeriodDate(false, 0, day(2024, 1, 1)));
    }

    @Test
    public void todayAndDaysFromDate() {
        long today = du.today();
        // today is the midnight of the current time.
        assertEquals(today, du.getMidnight(System.currentTimeMillis()));
        assertEquals(0, du.getDaysFromDate(today));
        assertEquals(0, du.getDaysFromDate(System.currentTimeMillis()));
        long yesterday = du.getNextDate(false, today);
        // Counting is by calendar day: yesterday noon gives 1, 23:00 thirty days ago gives 30,
        // tomorrow gives -1.
        assertEquals(1, du.getDaysFromDate(yesterday + 12 * 3600000L));
        assertEquals(30, du.getDaysFromDate(LocalDate.now().minusDays(30)
                .atTime(23, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
        assertEquals(-1, du.getDaysFromDate(du.getNextDate(true, today)));
    }

    @Test
    public void monthGridPadding() {
        // 1 September 2024 is a Sunday; the month has 30 days.
        Array<Integer> monday = du.getMonth(at(2024, 9, 15, 14, 0), false);
        assertEquals(42, monday.size);
        for (int i = 0; i < 6; i++) assertNull(monday.get(i));
        assertEquals(Integer.valueOf(1), monday.get(6));
        assertEquals(Integer.valueOf(30), monday.get(35));
        for (int i = 36; i < 42; i++) assertNull(monday.get(i));

        // In a Sunday-first grid the 1st sits at index 0 and the 30th at 29, padded to 35 cells.
        Array<Integer> sunday = du.getMonth(day(2024, 9, 1), true);
        assertEquals(35, sunday.size);
        assertEquals(Integer.valueOf(1), sunday.get(0));
        assertEquals(Integer.valueOf(30), sunday.get(29));
        for (int i = 30; i < 35; i++) assertNull(sunday.get(i));

        // February 2021 starts on a Monday and fills exactly four rows.
        assertEquals(28, du.getMonth(day(2021, 2, 10), false).size);
        assertEquals(Integer.valueOf(1), du.getMonth(day(2021, 2, 10), true).get(1));
    }

    @Test
    public void timeOfDayStrings() {
        // 8 × 3600000 + 5 × 60000 = 29100000 ms, shown as "08:05".
        long t = 8 * 3600000L + 5 * 60000L;
        assertEquals("08:05", du.getTimeString(t));
        assertEquals("08", du.getHours(t));
        assertEquals("05", du.getMinutes(t));
        // 86340000 ms is 23 h 59 min, and 48600000 ms is 13 h 30 min.
        assertEquals("23:59", du.getTimeString(86340000L));
        assertEquals("00:00", du.getTimeString(0L));
        assertEquals("13:30", du.getTimeString(48600000L));
    }

    @Test
    public void timeLists() {
        // 8:00, 13:00 and 20:30 in milliseconds since midnight.
        long[] times = {28800000L, 46800000L, 73800000L};
        assertEquals("08:00, 13:00, 20:30", du.getTimeListLineLabel(times));
        assertEquals("08:00\n13:00\n20:30", du.getTimeListMultiLabel(times));
        // The short label shows the first time and how many follow, "+2" for three times; a single
        // time shows alone.
        assertEquals("08:00 +2", du.getTimeListShortLineLabel(times));
        assertEquals("13:00", du.getTimeListShortLineLabel(new long[]{46800000L}));
        assertEquals("13:00", du.getTimeListMultiLabel(new long[]{46800000L}));
        // An empty array and null both give "0" from all three labels.
        for (long[] empty : new long[][]{new long[0], null}) {
            assertEquals("0", du.getTimeListLineLabel(empty));
            assertEquals("0", du.getTimeListMultiLabel(empty));
            assertEquals("0", du.getTimeListShortLineLabel(empty));
        }
    }
}
