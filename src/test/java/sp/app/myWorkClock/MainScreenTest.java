/*
 * Drives the main punch clock screen through Robolectric. Each test seeds jobs, records and
 * preferences through the AppTestSupport helpers, launches PunchClockActivity, then clicks its
 * buttons or fills its dialogs. It checks the stored WorkTime records, the labels and visibility
 * on screen, and side effects such as calendar inserts, toasts and message dialogs. openRecord
 * gives the running record and returns null once it is punched out; allRecords gives the stored
 * ones, newest start first. So index 0 is the latest record and index 1 the one before it.
 */
package sp.app.myWorkClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sp.app.myWorkClock.AppTestSupport.MINUTE;
import static sp.app.myWorkClock.AppTestSupport.addJob;
import static sp.app.myWorkClock.AppTestSupport.addRecord;
import static sp.app.myWorkClock.AppTestSupport.allRecords;
import static sp.app.myWorkClock.AppTestSupport.clickButton;
import static sp.app.myWorkClock.AppTestSupport.idle;
import static sp.app.myWorkClock.AppTestSupport.latestDialog;
import static sp.app.myWorkClock.AppTestSupport.launch;
import static sp.app.myWorkClock.AppTestSupport.openRecord;
import static sp.app.myWorkClock.AppTestSupport.preferences;
import static sp.app.myWorkClock.AppTestSupport.project;
import static sp.app.myWorkClock.AppTestSupport.saveProject;
import static sp.app.myWorkClock.AppTestSupport.string;
import static sp.app.myWorkClock.AppTestSupport.updateRecord;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import sp.app.utils.TimeFrame;
import sp.app.utils.TimeFrames;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
    /**
     * Reads a TextView's current text by id. It throws ClassCastException if the id names a view
     * that is not a TextView.
     */
    private static String text(PunchClockActivity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the Add Punch In or Out dialog and confirms it at the given time.
     */
    private static void addPunch(PunchClockActivity activity, int buttonId, Calendar time)
    {
        activity.findViewById(buttonId).performClick();
        // The click just opened the punch dialog, so the latest dialog is that one.
        AlertDialog dialog = latestDialog();
        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.time_picker);
        DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.date_picker);
        timePicker.setHour(time.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(time.get(Calendar.MINUTE));
        // Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so the month passes
        // through unchanged.
        datePicker.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void punchInAndOutRecordsIncomeAndSyncsToTheCalendar()
    {
        Project job = project(0);
        // Job 0 gets calendar id "7", which the punch-out must copy into the event's calendar_id.
        job.setSyncCalendarId("7");
        saveProject(job, false);
        PunchClockActivity activity = launch();

        activity.findViewById(R.id.buttonPunchIn).performClick();
        WorkTime running = openRecord();
        assertNotNull(running);
        assertEquals(0, running.getJobId());
        assertEquals(activity.getString(R.string.punched_in), text(activity, R.id.status));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_in_layout).getVisibility());
        assertEquals(PunchClockActivity.activeTimeFormat.format(running.getStartTime()), text(activity, R.id.work_start_time));

        // Two hours pass.
        running.setStartTime(new Date(System.currentTimeMillis() - 120 * MINUTE));
        // Storing the earlier start makes the punch-out measure two hours. At the default job's 10
        // an hour, that is the 20.0 income checked below.
        updateRecord(running);
        activity.findViewById(R.id.buttonPunchOut).performClick();

        assertNull(openRecord());
        WorkTime closed = allRecords().get(0);
        assertEquals(20.0, closed.getIncome(), 0.001);
        assertEquals(activity.getString(R.string.punched_out), text(activity, R.id.status));

        List<ShadowContentResolver.InsertStatement> inserts =
            shadowOf(activity.getContentResolver()).getInsertStatements();
        // Exactly one insert went through the activity's resolver: the event written by the
        // punch-out.
        assertEquals(1, inserts.size());
        ContentValues event = inserts.get(0).getContentValues();
        assertEquals("7", event.getAsString("calendar_id"));
        // The database keeps whole seconds.
        assertEquals(closed.getStartTime().getTime() / 1000, event.getAsLong("dtstart") / 1000);
        assertEquals(closed.getEndTime().getTime() / 1000, event.getAsLong("dtend") / 1000);
    }

    @Test
    public void punchInNowAppliesTheJobsRounding()
    {
        Project job = project(0);
        // Mode 1 rounds down, as PayRulesTest shows 9:14 becoming 9:00 with 15-minute slots. So
        // the start lands on a 15-minute boundary that is not after now.
        job.setRoundingMode(1);
        job.setRoundMinutes(15);
        saveProject(job, false);
        PunchClockActivity activity = launch();

        activity.findViewById(R.id.buttonPunchIn).performClick();

        // The modulo works on epoch milliseconds: 15 * MINUTE is one slot.
        assertEquals(0, openRecord().getStartTime().getTime() % (15 * MINUTE));
        assertTrue(openRecord().getStartTime().getTime() <= System.currentTimeMillis());
    }

    @Test
    public void addPunchInAndOutAtPastTimes()
    {
        PunchClockActivity activity = launch();
        // The start is 90 minutes ago and the end 30 minutes ago, so the finished record spans 60
        // minutes, the 3600 seconds checked at the end.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, -90);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, -30);

        addPunch(activity, R.id.buttonAddPunchIn, start);
        Calendar stored = Calendar.getInstance();
        stored.setTime(openRecord().getStartTime());
        // Only hour and minute are compared, the fields the time picker sets.
        assertEquals(start.get(Calendar.HOUR_OF_DAY), stored.get(Calendar.HOUR_OF_DAY));
        assertEquals(start.get(Calendar.MINUTE), stored.get(Calendar.MINUTE));

        addPunch(activity, R.id.buttonAddPunchOut, end);
        assertNull(openRecord());
        assertEquals(60 * 60, allRecords().get(0).getDurationSeconds());
    }

    @Test
    public void addPunchInAtAFutureTimeIsRefused()
    {
        PunchClockActivity activity = launch();
        // Tomorrow at the current time always lies in the future, so the dialog refuses it with a
        // toast and writes no record.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        addPunch(activity, R.id.buttonAddPunchIn, tomorrow);

        assertEquals(activity.getString(R.string.invalid_time_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(allRecords().isEmpty());
    }

    @Test
    public void totalsFollowThePayPeriodAndTheDurationSetting()
    {
        Project job = project(0);
        job.setPayPeriod(TimeFrame.BiWeekly);
        saveProject(job, false);
        // getDayStart with offset 0 gives the start of today. One record starts a minute after it
        // and runs 90 minutes. The other starts 40 days back, outside any today, two-week or month
        // window, so every total counts only the 90 minutes.
        Date dayStart = TimeFrames.getDayStart(Calendar.getInstance(), 0);
        addRecord(new Date(dayStart.getTime() + MINUTE), 90, 0, "");
        addRecord(new Date(dayStart.getTime() - 40 * 24 * 60 * MINUTE), 60, 0, "");
        // With hours display on, totals read as hours:minutes, "1:30". Without it, as in the job
        // spinner test, they read as decimals such as "0.00".
        preferences().edit().putBoolean(
            string(R.string.pref_display_work_time_in_hours_key), true).commit();

        PunchClockActivity activity = launch();

        assertEquals("1:30", text(activity, R.id.today));
        assertEquals("1:30", text(activity, R.id.this_week));
        assertEquals("1:30", text(activity, R.id.this_month));
        // A BiWeekly pay period relabels the week row to the two-week text.
        assertEquals(activity.getString(R.string.this_bi_week), text(activity, R.id.this_week_text));
    }

    @Test
    public void lunchBreakSplitsTheRunningRecord()
    {
        preferences().edit().putBoolean(
            string(R.string.pref_display_lunch_break_controls_key), true).commit();
        PunchClockActivity activity = launch();
        // The lunch break preference alone makes this row visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutLunchBreak).getVisibility());
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, -120);
        addPunch(activity, R.id.buttonAddPunchIn, start);
        // 30 minutes, the default length.
        assertEquals("30", activity.getResources().getStringArray(R.array.lunchBreakValues)[
            ((Spinner) activity.findViewById(R.id.spinnerLunchBreak)).getSelectedItemPosition()]);

        // The split record's new start must fall within a second of this moment.
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.buttonLunchBreak).performClick();

        WorkTime running = openRecord();
        assertTrue(running.getStartTime().getTime() >= before - 1000);
        // The earlier half sits at index 1 because records list newest first. It must be finished
        // and end one break length, 30 minutes, before the new start.
        WorkTime morning = allRecords().get(1);
        assertFalse(morning.isRunning());
        long breakMillis = running.getStartTime().getTime() - morning.getEndTime().getTime();
        assertTrue(Math.abs(breakMillis - 30 * MINUTE) < 1000);
    }

    @Test
    public void lunchBreakPressedTooEarlyChangesNothing()
    {
        preferences().edit().putBoolean(
            string(R.string.pref_display_lunch_break_controls_key), true).commit();
        PunchClockActivity activity = launch();
        activity.findViewById(R.id.buttonPunchIn).performClick();

        // Pressing the lunch break button right after punching in only brings up a message dialog.
        // The single record stays as it was and keeps running.
        activity.findViewById(R.id.buttonLunchBreak).performClick();

        assertEquals(activity.getString(R.string.press_lunch_break_only_on_return_from_break),
            shadowOf(latestDialog()).getMessage().toString());
        assertEquals(1, allRecords().size());
        assertTrue(allRecords().get(0).isRunning());
    }

    @Test
    public void descriptionPickedFromEarlierOnesIsSavedWithTheRecord()
    {
        preferences().edit().putBoolean(
            string(R.string.pref_enable_task_description_key), true).commit();
        // A finished record 300 minutes ago gives the browse dialog an earlier description to
        // offer.
        addRecord(new Date(System.currentTimeMillis() - 300 * MINUTE), 60, 0, "Painting");
        PunchClockActivity activity = launch();
        View row = activity.findViewById(R.id.descriptionLayout);
        // The description row shows only while a record runs. It appears after punching in and
        // hides again after punching out.
        assertFalse(row.isShown());
        activity.findViewById(R.id.buttonPunchIn).performClick();
        assertTrue(row.isShown());

        activity.findViewById(R.id.buttonDescriptionBrowse).performClick();
        ShadowAlertDialog picker = shadowOf(latestDialog());
        assertEquals("Painting", picker.getItems()[0].toString());
        picker.clickOnItem(0);
        // Work posted by the item click finishes before the punch-out, so the picked text is on
        // the record it closes.
        idle();
        activity.findViewById(R.id.buttonPunchOut).performClick();

        assertFalse(row.isShown());
        assertEquals("Painting", allRecords().get(0).getDescription());
    }

    @Test
    public void typedDescriptionIsSavedWhenTheScreenPauses()
    {
        preferences().edit().putBoolean(
            string(R.string.pref_enable_task_description_key), true).commit();
        PunchClockActivity activity = launch();
        activity.findViewById(R.id.buttonPunchIn).performClick();

        ((EditText) activity.findViewById(R.id.description)).setText("Meeting");
        // Calling onPause directly is enough to write the typed text into the running record.
        activity.onPause();

        assertEquals("Meeting", openRecord().getDescription());
    }

    @Test
    public void jobSpinnerMovesTheRunningRecordAndTheTotals()
    {
        preferences().edit().putBoolean(string(R.string.pref_multiple_jobs_key), true).commit();
        // The second job pays 10 an hour. Its 60-minute record today is the only time on the
        // screen's totals once the spinner selects it.
        int second = addJob("Second", 10);
        Date dayStart = TimeFrames.getDayStart(Calendar.getInstance(), 0);
        addRecord(new Date(dayStart.getTime() + MINUTE), 60, second, "");
        PunchClockActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.jobsLayout).getVisibility());
        // Before the switch the spinner shows job 0, which has no time today, so the decimal total
        // is "0.00".
        assertEquals("0.00", text(activity, R.id.today));
        activity.findViewById(R.id.buttonPunchIn).performClick();

        Spinner jobs = (Spinner) activity.findViewById(R.id.spinnerJob);
        jobs.setSelection(1);
        // Spinner selection reaches its listener through posted work, so the looper is drained
        // before checking.
        idle();

        assertEquals(second, openRecord().getJobId());
        // The running record adds a few moments to the 60 minutes, so only the "1.0" prefix is
        // fixed.
        assertTrue(text(activity, R.id.today).startsWith("1.0"));
    }
}
