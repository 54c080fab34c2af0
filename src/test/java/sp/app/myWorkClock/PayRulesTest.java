/*
 * Checks WorkTime.updateIncome and Project rounding directly, without a screen. Tests save job
 * settings and earlier records, then have updateIncome price an unsaved record and compare the
 * result. Same-job time earlier in the pay period moves a record into the overtime tiers.
 */
package sp.app.myWorkClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static sp.app.myWorkClock.AppTestSupport.MINUTE;
import static sp.app.myWorkClock.AppTestSupport.addJob;
import static sp.app.myWorkClock.AppTestSupport.addRecord;
import static sp.app.myWorkClock.AppTestSupport.preferences;
import static sp.app.myWorkClock.AppTestSupport.project;
import static sp.app.myWorkClock.AppTestSupport.saveProject;
import static sp.app.myWorkClock.AppTestSupport.string;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sp.app.utils.TimeFrame;

/**
 * The income and rounding rules that punching out and recalculating rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest
{
    private static Date at(int day, int hour, int minute)
    {
        // GregorianCalendar months are zero-based, so 6 is July 2025, read in the default time
        // zone.
        return new GregorianCalendar(2025, 6, day, hour, minute).getTime();
    }

    /**
     * Job 0 pays 10 an hour for the first 480 minutes of a day, then 15 for 120 minutes, then 20.
     */
    private static void tieredDailyJob()
    {
        Project job = project(0);
        job.setPayPeriod(TimeFrame.Daily);
        job.setOvertime1Minutes(480);
        job.setOvertime1Rate(15);
        job.setOvertime2Minutes(120);
        job.setOvertime2Rate(20);
        saveProject(job, false);
    }

    private static double income(Date start, long minutes, int jobId)
    {
        // The record ends minutes after its start; updateIncome sets its income in place.
        WorkTime work = new WorkTime(0, start, new Date(start.getTime() + minutes * MINUTE), "", jobId, 0, false);
        WorkTime.updateIncome(RuntimeEnvironment.getApplication(), work);
        return work.getIncome();
    }

    @Test
    public void earlierTimeInThePeriodMovesTheRecordIntoTheOvertimeTiers()
    {
        tieredDailyJob();
        // Alone, 240 minutes stay in the regular 480 at 10 an hour: 40.
        assertEquals(40.0, income(at(15, 13, 30), 240, 0), 0.001);

        // Only the 15th's 420 minutes before 13:30 fill the day. The 600 minutes of the 14th fall
        // in another daily period and do not count.
        addRecord(at(15, 6, 0), 420, 0, "");
        addRecord(at(14, 6, 0), 600, 0, "");

        // 60 regular minutes, 120 at the first overtime rate, 60 at the second.
        assertEquals(10 + 30 + 20, income(at(15, 13, 30), 240, 0), 0.001);
    }

    @Test
    public void withMultipleJobsOnlyTheSameJobsTimeCounts()
    {
        tieredDailyJob();
        // With multiple jobs off, the other job's 420 minutes still fill job 0's day, giving 60.
        // With it on they are ignored, giving the alone price of 40.
        addRecord(at(15, 6, 0), 420, addJob("Other", 10), "");

        assertEquals(60.0, income(at(15, 13, 30), 240, 0), 0.001);
        preferences().edit().putBoolean(string(R.string.pref_multiple_jobs_key), true).commit();
        assertEquals(40.0, income(at(15, 13, 30), 240, 0), 0.001);
    }

    @Test
    public void aRecordOfAMissingJobEarnsNothing()
    {
        // Job 42 was never saved, so its record prices at zero.
        assertEquals(0.0, income(at(15, 8, 0), 60, 42), 0);
    }

    @Test
    public void roundingModesWorkOnSlotsOfTheJobsMinutes()
    {
        Project job = Project.createDefault();
        // 9:07:30 is exactly half of a 15-minute slot. The default job leaves it untouched.
        Date halfSlot = new Date(at(15, 9, 0).getTime() + 7 * MINUTE + 30 * 1000);
        assertEquals(halfSlot, job.applyRounding(new Date(halfSlot.getTime())));

        job.setRoundMinutes(15);
        // In the default mode, exactly half a slot rounds up to 9:15, and one millisecond less
        // rounds down to 9:00.
        assertEquals(at(15, 9, 15), job.applyRounding(new Date(halfSlot.getTime())));
        assertEquals(at(15, 9, 0), job.applyRounding(new Date(halfSlot.getTime() - 1)));
        job.setRoundingMode(1);
        assertEquals(at(15, 9, 0), job.applyRounding(new Date(at(15, 9, 14).getTime())));
        // Mode 2 rounds up, but a time already on a boundary, 9:15, stays put.
        // roundingModeFromCode maps code 2 to RoundUp.
        job.setRoundingMode(2);
        assertEquals(at(15, 9, 15), job.applyRounding(new Date(at(15, 9, 1).getTime())));
        assertEquals(at(15, 9, 15), job.applyRounding(new Date(at(15, 9, 15).getTime())));
        assertSame(RoundingMode.RoundUp, Project.roundingModeFromCode(job.getRoundingMode()));
    }
}
