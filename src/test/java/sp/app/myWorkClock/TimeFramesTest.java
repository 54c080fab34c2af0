/*
 * Plain JUnit tests of `TimeFrames.getTimeFrameRange`, which returns a period's first instant and
 * last instant (one millisecond before the next period) for a date. The period is shaped by the
 * day start hour, the first weekday, the first day of the month, a two-week shift flag and a
 * four-week shift count. `at` builds dates in the default time zone with zero-based months, so 6
 * is July.
 */
package sp.app.myWorkClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

import sp.app.utils.TimeFrame;
import sp.app.utils.TimeFrames;

/**
 * The periods that totals, pay rules and reports are counted in. Dates are in July 2025, away
 * from clock changes.
 */
public class TimeFramesTest
{
    /**
     * Milliseconds in a day, with a long literal so the products below do not overflow int.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static Date at(int month, int day, int hour)
    {
        return new GregorianCalendar(2025, month, day, hour, 0).getTime();
    }

    private static Date[] range(TimeFrame frame, Date date, int dayStartHour, int firstDayOfWeek,
        int firstDayOfMonth, boolean biWeekShift, int fourWeekShift)
    {
        return TimeFrames.getTimeFrameRange(frame, date, dayStartHour, firstDayOfWeek, firstDayOfMonth,
            biWeekShift, fourWeekShift);
    }

    private static void assertRange(Date start, Date nextStart, Date[] range)
    {
        assertEquals(start, range[0]);
        // The end is inclusive: exactly one millisecond before the next period's start.
        assertEquals(nextStart.getTime() - 1, range[1].getTime());
    }

    @Test
    public void daysAndWeeksFollowTheDayStartHourAndFirstWeekday()
    {
        // 03:00 belongs to the day that began at 06:00 the day before.
        assertRange(at(6, 9, 6), at(6, 10, 6), range(TimeFrame.Daily, at(6, 10, 3), 6, 2, 1, false, 0));
        // Sunday 13 July is in the week that began on Monday the 7th.
        assertRange(at(6, 7, 0), at(6, 14, 0), range(TimeFrame.Weekly, at(6, 13, 12), 0, Calendar.MONDAY, 1, false, 0));
        // With Sunday as the first weekday, Sunday the 13th opens its own week, running to the
        // 20th.
        assertRange(at(6, 13, 0), at(6, 20, 0), range(TimeFrame.Weekly, at(6, 13, 12), 0, Calendar.SUNDAY, 1, false, 0));
    }

    @Test
    public void halfMonthsMonthsAndYearsFollowTheFirstDayOfMonth()
    {
        // Noon on the 15th still falls in the first half (1–15), while the 20th falls in the half
        // that ends at 1 August.
        assertRange(at(6, 1, 0), at(6, 16, 0), range(TimeFrame.TwiceAMonth, at(6, 15, 12), 0, 2, 1, false, 0));
        assertRange(at(6, 16, 0), at(7, 1, 0), range(TimeFrame.TwiceAMonth, at(6, 20, 12), 0, 2, 1, false, 0));
        // When months start on the 15th, 10 July belongs to 15 June–14 July, and the 15th itself
        // opens the next month.
        assertRange(at(5, 15, 0), at(6, 15, 0), range(TimeFrame.Monthly, at(6, 10, 12), 0, 2, 15, false, 0));
        assertRange(at(6, 15, 0), at(7, 15, 0), range(TimeFrame.Monthly, at(6, 15, 12), 0, 2, 15, false, 0));
        assertRange(new GregorianCalendar(2025, 0, 1).getTime(), new GregorianCalendar(2026, 0, 1).getTime(),
            range(TimeFrame.Annually, at(6, 10, 12), 0, 2, 1, false, 0));
    }

    @Test
    public void biWeeksAndFourWeeksShiftByWholeWeeks()
    {
        Date date = at(6, 16, 12);
        Date[] plain = range(TimeFrame.BiWeekly, date, 0, Calendar.MONDAY, 1, false, 0);
        Date[] shifted = range(TimeFrame.BiWeekly, date, 0, Calendar.MONDAY, 1, true, 0);
        // The shift flag moves the two-week start by exactly seven days in one direction or the
        // other; both ranges still contain the date and span 14 days.
        assertEquals(7 * DAY, Math.abs(plain[0].getTime() - shifted[0].getTime()));
        for (Date[] biWeek : new Date[][] { plain, shifted })
        {
            assertTrue(!biWeek[0].after(date) && !biWeek[1].before(date));
            assertEquals(14 * DAY - 1, biWeek[1].getTime() - biWeek[0].getTime());
        }

        // Each shift from 0 to 3 must give a 28-day range that starts on a Monday and contains the
        // date, with a start that differs from the previous shift's start.
        long previous = -1;
        for (int shift = 0; shift < 4; shift++)
        {
            Date[] fourWeeks = range(TimeFrame.FourWeekly, date, 0, Calendar.MONDAY, 1, false, shift);
            assertTrue(!fourWeeks[0].after(date) && !fourWeeks[1].before(date));
            assertEquals(28 * DAY - 1, fourWeeks[1].getTime() - fourWeeks[0].getTime());
            Calendar start = Calendar.getInstance();
            start.setTime(fourWeeks[0]);
            assertEquals(Calendar.MONDAY, start.get(Calendar.DAY_OF_WEEK));
            assertTrue(fourWeeks[0].getTime() != previous);
            previous = fourWeeks[0].getTime();
        }
    }
}
