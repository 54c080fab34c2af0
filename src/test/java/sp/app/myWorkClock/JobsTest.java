/*
 * Tests the job settings screens: the single-job editor the main menu opens when multiple jobs are
 * off, and the job list it opens when they are on. type, choose and click act on one view of a
 * screen, the latter two then running pending main-looper work so listeners react before the next
 * step; tapJob taps a list row and picks from the dialog that follows. Several tests go back to
 * the main screen and punch in and out to see a saved setting take effect, either on the pay or on
 * events written to CalendarProvider, a fake calendar store.
 */
package sp.app.myWorkClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sp.app.myWorkClock.AppTestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sp.app.utils.TimeFrame;

@RunWith(RobolectricTestRunner.class)
public class JobsTest
{
    /**
     * Stands in for the calendar content provider: every query answers with the same two calendars
     * whatever is asked, inserts are kept only for the events path, and the other operations
     * change nothing.
     */
    public static final class CalendarProvider extends ContentProvider
    {
        /**
         * Read by the test through the instance setupContentProvider returns.
         */
        final List<ContentValues> events = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            // Ids are strings; the job is expected to store the id of the chosen row, so picking
            // Work stores 8.
            MatrixCursor calendars = new MatrixCursor(new String[] {"_id", "name"});
            calendars.addRow(new Object[] {"3", "Home"});
            calendars.addRow(new Object[] {"8", "Work"});
            return calendars;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            if ("/events".equals(uri.getPath()))
            {
                events.add(values);
            }
            // Answers with the request uri rather than a new row's uri.
            return uri;
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }
    }

    private static void type(Activity screen, int id, Object text)
    {
        ((TextView) screen.findViewById(id)).setText(text.toString());
    }

    private static void choose(Activity screen, int id, int position)
    {
        ((Spinner) screen.findViewById(id)).setSelection(position);
        idle();
    }

    private static void click(Activity screen, int id)
    {
        screen.findViewById(id).performClick();
        idle();
    }

    private static ProjectsManagementActivity openJobList()
    {
        // Multiple jobs are turned on so the manage jobs item opens the list rather than a single
        // editor.
        preferences().edit().putBoolean(string(R.string.pref_multiple_jobs_key), true).commit();
        return openFromMenu(launch(), R.id.manage_jobs, ProjectsManagementActivity.class);
    }

    private static List<String> names(ProjectsManagementActivity list)
    {
        ListView view = (ListView) list.findViewById(R.id.projectList);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < view.getCount(); i++)
        {
            // Each row is a map holding its Project under ITEM_PROJECT.
            names.add(((Project) ((Map<?, ?>) view.getItemAtPosition(i)).get("ITEM_PROJECT")).getName());
        }
        return names;
    }

    /**
     * Taps a job in the list and picks Edit (0) or Delete (1).
     */
    private static void tapJob(ProjectsManagementActivity list, int position, int action)
    {
        shadowOf((ListView) list.findViewById(R.id.projectList)).performItemClick(position);
        idle();
        shadowOf(latestDialog()).clickOnItem(action);
        idle();
    }

    /**
     * Saved straight to the database, bypassing the screens, and returned so a test can use its
     * id.
     */
    private static Project addJob(String name, boolean active)
    {
        Project job = Project.createDefault();
        job.setName(name);
        job.setActive(active);
        saveProject(job, true);
        return job;
    }

    @Test
    public void singleJobSettingsChangedOnTheScreenAreSaved()
    {
        // Both a dot and the local comma are read as the decimal separator.
        Locale.setDefault(Locale.GERMANY);
        ProjectManagementActivity editor = openFromMenu(launch(), R.id.manage_jobs, ProjectManagementActivity.class);
        type(editor, R.id.nameEdit, "Shop");
        type(editor, R.id.dayStartHourEdit, 4);
        // Positions count from Sunday, one less than the Calendar day constant, so position 1
        // stores Calendar.MONDAY.
        choose(editor, R.id.firstDayOfWeekSpinner, Calendar.MONDAY - 1);
        type(editor, R.id.firstDayOfMonthEdit, 15);
        click(editor, R.id.biWeekShiftCheck);
        choose(editor, R.id.fourWeekShiftSpinner, 3);
        // Pay period positions follow TimeFrame ordinal order.
        choose(editor, R.id.payPeriodSpinner, TimeFrame.FourWeekly.ordinal());
        type(editor, R.id.hourlyWageEdit, "12.5");
        type(editor, R.id.overtime1MinutesEdit, 480);
        // Comma form, expected to be read as 18.75 just like the dot form of the wage.
        type(editor, R.id.overtime1RateEdit, "18,75");
        type(editor, R.id.overtime2MinutesEdit, 120);
        type(editor, R.id.overtime2RateEdit, 25);
        // Rounding position 2 is stored as mode code 2, used with a 15-minute step.
        choose(editor, R.id.roundingModeSpinner, 2);
        type(editor, R.id.roundingMinutesEdit, 15);
        click(editor, R.id.buttonSave);

        assertTrue(editor.isFinishing());
        Project job = project(0);
        assertEquals("Shop", job.getName());
        assertEquals(4, job.getFirstHourOfDay());
        assertEquals(Calendar.MONDAY, job.getFirstDayOfWeek());
        assertEquals(15, job.getFirstDayOfMonth());
        assertTrue(job.getBiWeekShift());
        assertEquals(3, job.getFourWeekShift());
        assertEquals(TimeFrame.FourWeekly, job.getPayPeriod());
        assertEquals(12.5, job.getHourlyRate(), 0);
        assertEquals(480, job.getOvertime1Minutes(), 0);
        assertEquals(18.75, job.getOvertime1Rate(), 0);
        assertEquals(120, job.getOvertime2Minutes(), 0);
        assertEquals(25, job.getOvertime2Rate(), 0);
        assertNull(job.getSyncCalendarId());
        assertEquals(2, job.getRoundingMode());
        assertEquals(15, job.getRoundMinutes());
    }

    @Test
    public void emptyNameOrNoActiveJobIsRefusedAndCancelStoresNothing()
    {
        ProjectManagementActivity editor = openFromMenu(launch(), R.id.manage_jobs, ProjectManagementActivity.class);
        // A name of only spaces counts as empty.
        type(editor, R.id.nameEdit, "  ");

        click(editor, R.id.buttonSave);
        assertEquals(string(R.string.job_name_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        type(editor, R.id.nameEdit, "Shop");
        // Unchecking active would leave no active job, as job 0 is the only one; this refusal
        // comes as a dialog, the empty name as a toast.
        click(editor, R.id.activeCheck);
        click(editor, R.id.buttonSave);
        assertEquals(string(R.string.at_least_one_project_should_be_enabled_after_deletion),
            shadowOf(latestDialog()).getMessage().toString());
        assertFalse(editor.isFinishing());

        click(editor, R.id.buttonCancel);
        assertTrue(editor.isFinishing());
        // Cancel leaves job 0 with its default name.
        assertEquals(string(R.string.defaultS), project(0).getName());
    }

    @Test
    public void chosenCalendarReceivesThePunchedRecord()
    {
        // Registered under the calendar authority, so the editor's calendar spinner reads this
        // provider.
        CalendarProvider calendars = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        PunchClockActivity main = launch();
        ProjectManagementActivity editor = openFromMenu(main, R.id.manage_jobs, ProjectManagementActivity.class);
        Spinner spinner = (Spinner) editor.findViewById(R.id.calendarSpinner);
        // Position 0 means no calendar; the provider's rows follow in order, Home at 1 and Work at
        // 2.
        assertEquals(string(R.string.none), spinner.getItemAtPosition(0).toString());
        assertEquals("Work", spinner.getItemAtPosition(2).toString());

        choose(editor, R.id.calendarSpinner, 2);
        click(editor, R.id.buttonSave);
        assertEquals("8", project(0).getSyncCalendarId());
        returnTo(main, editor);
        // Punching in and out yields one closed record, which is written as one event to the
        // chosen calendar.
        click(main, R.id.buttonPunchIn);
        click(main, R.id.buttonPunchOut);

        assertEquals(1, calendars.events.size());
        assertEquals("8", calendars.events.get(0).getAsString("calendar_id"));
    }

    @Test
    public void addedJobIsListed()
    {
        ProjectsManagementActivity list = openJobList();
        ProjectManagementActivity editor = openFromMenu(list, R.id.add_job, ProjectManagementActivity.class);
        type(editor, R.id.nameEdit, "Night shift");
        click(editor, R.id.buttonSave);
        returnTo(list, editor);

        assertEquals(Arrays.asList(string(R.string.defaultS), "Night shift"), names(list));
    }

    @Test
    public void editOpensTheTappedJob()
    {
        addJob("Second", true);
        ProjectsManagementActivity list = openJobList();

        tapJob(list, 1, 0);
        // The editor is started for a result with request code 1.
        assertEquals(1, shadowOf(list).peekNextStartedActivityForResult().requestCode);
        ProjectManagementActivity editor = startNext(list, ProjectManagementActivity.class);
        type(editor, R.id.nameEdit, "Evenings");
        // Turning Second inactive is allowed because job 0 stays active.
        click(editor, R.id.activeCheck);
        click(editor, R.id.buttonSave);
        returnTo(list, editor);

        assertEquals(Arrays.asList(string(R.string.defaultS), "Evenings"), names(list));
        assertFalse(project(1).getActive());
    }

    @Test
    public void deleteTakesTheRecordsAlongButKeepsAnActiveJob()
    {
        // Second is active and Old inactive; kept belongs to job 0 and gone to Second.
        Project second = addJob("Second", true);
        addJob("Old", false);
        addRecord(new Date(System.currentTimeMillis() - 300 * MINUTE), 60, 0, "kept");
        addRecord(new Date(System.currentTimeMillis() - 200 * MINUTE), 60, second.getProjectId(), "gone");
        ProjectsManagementActivity list = openJobList();

        tapJob(list, 1, 1);
        // Confirms the deletion in the follow-up dialog.
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Deleting Second removes it and its gone record, leaving job 0 and Old listed.
        assertNull(project(second.getProjectId()));
        assertEquals(1, allRecords().size());
        assertEquals("kept", allRecords().get(0).getDescription());
        assertEquals(Arrays.asList(string(R.string.defaultS), "Old"), names(list));

        // Only the inactive job would remain.
        tapJob(list, 0, 1);
        // Deleting job 0 is refused here, since Old is inactive; job 0 and its record remain.
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.at_least_one_project_should_be_enabled_after_deletion),
            shadowOf(latestDialog()).getMessage().toString());
        assertNotNull(project(0));
        assertEquals(1, allRecords().size());
    }

    @Test
    public void overtimeTiersSetOnTheScreenPayThePunchedRecord()
    {
        PunchClockActivity main = launch();
        ProjectManagementActivity editor = openFromMenu(main, R.id.manage_jobs, ProjectManagementActivity.class);
        // The day starts 12 hours from now, so the last four hours fall in one pay day.
        type(editor, R.id.dayStartHourEdit, (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24);
        // A daily pay period counts regular and overtime minutes within that one day.
        choose(editor, R.id.payPeriodSpinner, TimeFrame.Daily.ordinal());
        type(editor, R.id.overtime1MinutesEdit, 60);
        type(editor, R.id.overtime1RateEdit, 15);
        // The second tier begins after 60 more minutes, beyond the first tier.
        type(editor, R.id.overtime2MinutesEdit, 60);
        type(editor, R.id.overtime2RateEdit, 20);
        click(editor, R.id.buttonSave);
        returnTo(main, editor);
        // 30 of the 60 regular minutes are already used today.
        addRecord(new Date(System.currentTimeMillis() - 240 * MINUTE), 30, 0, "");

        click(main, R.id.buttonPunchIn);
        // The running record is backdated three hours and saved, so punching out closes a
        // 180-minute record.
        WorkTime running = openRecord();
        running.setStartTime(new Date(System.currentTimeMillis() - 180 * MINUTE));
        updateRecord(running);
        click(main, R.id.buttonPunchOut);

        // 30 min at 10, 60 min at 15, 90 min at 20.
        assertEquals(5 + 15 + 30, allRecords().get(0).getIncome(), 0.001);
    }

    @Test
    public void payPeriodSetOnTheScreenNamesTheMiddleTotal()
    {
        PunchClockActivity main = launch();
        // Frames and labels are paired by index.
        TimeFrame[] frames = {TimeFrame.BiWeekly, TimeFrame.TwiceAMonth, TimeFrame.FourWeekly};
        int[] labels = {R.string.this_bi_week, R.string.this_twice_a_month, R.string.this_4_weeks};
        for (int i = 0; i < frames.length; i++)
        {
            ProjectManagementActivity editor = openFromMenu(main, R.id.manage_jobs, ProjectManagementActivity.class);
            choose(editor, R.id.payPeriodSpinner, frames[i].ordinal());
            click(editor, R.id.buttonSave);
            returnTo(main, editor);
            // The system resumes the main screen after the result.
            main.onResume();

            // The label over the middle total follows the job's pay period.
            assertEquals(string(labels[i]), ((TextView) main.findViewById(R.id.this_week_text)).getText().toString());
        }
    }
}
