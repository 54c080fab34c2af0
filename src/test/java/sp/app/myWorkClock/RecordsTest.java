/*
 * Drives ViewHistoryActivity, opened from the main screen's manage records menu item. It covers
 * listing, job filtering, editing, deleting, bulk delete and income recalculation over a date
 * range, CSV and HTML mail attachments, and opening the calendar. AsyncTasks run inline so bulk
 * results are stored before the next assertion. listed reads the adapter's data, and row builds
 * the actual child views to read their texts.
 */
package sp.app.myWorkClock;

import static java.util.Arrays.asList;
import static java.util.Calendar.MARCH;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sp.app.myWorkClock.AppTestSupport.addJob;
import static sp.app.myWorkClock.AppTestSupport.addRecord;
import static sp.app.myWorkClock.AppTestSupport.allRecords;
import static sp.app.myWorkClock.AppTestSupport.clickButton;
import static sp.app.myWorkClock.AppTestSupport.date;
import static sp.app.myWorkClock.AppTestSupport.latestDialog;
import static sp.app.myWorkClock.AppTestSupport.launch;
import static sp.app.myWorkClock.AppTestSupport.openFromMenu;
import static sp.app.myWorkClock.AppTestSupport.preferences;
import static sp.app.myWorkClock.AppTestSupport.project;
import static sp.app.myWorkClock.AppTestSupport.saveProject;
import static sp.app.myWorkClock.AppTestSupport.selectJob;
import static sp.app.myWorkClock.AppTestSupport.selectMenuItem;
import static sp.app.myWorkClock.AppTestSupport.sentAttachment;
import static sp.app.myWorkClock.AppTestSupport.string;
import static sp.app.myWorkClock.AppTestSupport.tapRecord;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest
{
    /**
     * The executor override is set before each test, so every bulk task below finishes inside its
     * own execute call.
     */
    @Before
    public void runBulkTasksInline()
    {
        // The bulk actions are AsyncTasks; their background part then runs inside execute().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static ViewHistoryActivity open()
    {
        // Launches the main screen with nothing running and opens the history screen from its
        // menu.
        return openFromMenu(launch(), R.id.manage_records, ViewHistoryActivity.class);
    }

    private static List<Integer> ids(List<WorkTime> records)
    {
        List<Integer> ids = new ArrayList<Integer>();
        for (WorkTime record : records)
        {
            ids.add(record.getRecordId());
        }
        return ids;
    }

    private static List<Integer> listed(ViewHistoryActivity activity)
    {
        ListView list = (ListView) activity.findViewById(R.id.recentRecords);
        List<WorkTime> records = new ArrayList<WorkTime>();
        for (int i = 0; i < list.getCount(); i++)
        {
            // Each adapter item is a Map holding its WorkTime under "ITEM_DATA"; the cast fails if
            // the adapter stores anything else.
            records.add((WorkTime) ((Map<?, ?>) list.getItemAtPosition(i)).get("ITEM_DATA"));
        }
        return ids(records);
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ViewHistoryActivity activity, int position)
    {
        ListView list = (ListView) activity.findViewById(R.id.recentRecords);
        // populateItems creates the list's child views, which getChildAt needs.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /**
     * Confirms a date range dialog for whole days of March 2025.
     */
    private static void confirmRange(int firstDay, int lastDay)
    {
        AlertDialog dialog = latestDialog();
        ((DatePicker) dialog.findViewById(R.id.start_date)).updateDate(2025, MARCH, firstDay);
        ((DatePicker) dialog.findViewById(R.id.end_date)).updateDate(2025, MARCH, lastDay);
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void listsTheFinishedRecordsOfTheSelectedJob()
    {
        preferences().edit().putBoolean(string(R.string.pref_multiple_jobs_key), true)
            .putBoolean(string(R.string.pref_enable_task_description_key), true).commit();
        int second = addJob("Second", 10);
        WorkTime painting = addRecord(date(2025, MARCH, 10, 9, 0), 90, 0, "Painting");
        WorkTime other = addRecord(date(2025, MARCH, 11, 9, 0), 60, second, "Other");
        PunchClockActivity main = launch();
        // The punch-in leaves a running record, which the history list must leave out.
        main.findViewById(R.id.buttonPunchIn).performClick();

        ViewHistoryActivity activity = openFromMenu(main, R.id.manage_records, ViewHistoryActivity.class);

        // Both jobs' finished records are listed, newest first, so the 11th comes before the 10th.
        assertEquals(asList(other.getRecordId(), painting.getRecordId()), listed(activity));
        View row = row(activity, 1);
        assertEquals("2025-03-10 09:00 - 10:30", text(row, R.id.item_title));
        // 90 minutes at the default 10 an hour gives 1.50 hours and 15.00 income.
        assertEquals("Hours: 1.50 Income: 15.00", text(row, R.id.item_caption));
        assertEquals("Description: Painting", text(row, R.id.item_description));

        selectJob((Spinner) activity.findViewById(R.id.spinnerJob), second);
        assertEquals(asList(other.getRecordId()), listed(activity));
    }

    @Test
    public void tappedRecordCanBeEditedOrDeleted()
    {
        WorkTime kept = addRecord(date(2025, MARCH, 10, 9, 0), 60, 0, "");
        WorkTime tapped = addRecord(date(2025, MARCH, 11, 9, 0), 60, 0, "");
        ViewHistoryActivity activity = open();
        // Without the description preference the row carries no description view at all.
        assertNull(row(activity, 0).findViewById(R.id.item_description));

        // Row 0 is the newest record, the one tapped.
        tapRecord(activity, 0);
        ShadowAlertDialog actions = shadowOf(latestDialog());
        assertArrayEquals(new CharSequence[] { "Edit", "Delete" }, actions.getItems());
        actions.clickOnItem(0);
        // Edit starts EditWorkTimeActivity for a result, passing the record id in EXTRA_PUNCH_ID.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditWorkTimeActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(tapped.getRecordId(), edit.getIntExtra("EXTRA_PUNCH_ID", -1));

        tapRecord(activity, 0);
        // Delete, item 1, asks for confirmation first; the positive button removes the record from
        // storage and from the list.
        shadowOf(latestDialog()).clickOnItem(1);
        AlertDialog confirm = latestDialog();
        assertEquals(string(R.string.are_you_sure_you_want_to_delete_item), shadowOf(confirm).getMessage().toString());
        clickButton(confirm, AlertDialog.BUTTON_POSITIVE);

        assertEquals(asList(kept.getRecordId()), ids(allRecords()));
        assertEquals(asList(kept.getRecordId()), listed(activity));
    }

    @Test
    public void bulkDeleteRemovesTheJobsRecordsInTheRange()
    {
        preferences().edit().putBoolean(string(R.string.pref_multiple_jobs_key), true).commit();
        int second = addJob("Second", 10);
        addRecord(date(2025, MARCH, 10, 0, 0), 60, 0, "");
        addRecord(date(2025, MARCH, 12, 23, 0), 30, 0, "");
        WorkTime before = addRecord(date(2025, MARCH, 9, 23, 0), 60, 0, "");
        WorkTime after = addRecord(date(2025, MARCH, 13, 0, 0), 60, 0, "");
        WorkTime otherJob = addRecord(date(2025, MARCH, 11, 9, 0), 60, second, "");
        ViewHistoryActivity activity = open();
        // Only job 0's records are in range for the bulk action once the spinner selects it.
        selectJob((Spinner) activity.findViewById(R.id.spinnerJob), 0);

        selectMenuItem(activity, R.id.bulk_delete);
        // The delete confirmation comes first, then the range dialog.
        AlertDialog confirm = latestDialog();
        assertEquals(string(R.string.are_you_sure_you_want_to_delete_items), shadowOf(confirm).getMessage().toString());
        clickButton(confirm, AlertDialog.BUTTON_POSITIVE);
        // The range covers March 10 to 12 as whole days. Records starting 00:00 on the 10th and
        // 23:00 on the 12th go. The record from 23:00 on the 9th starts before the range and
        // stays, even though it ends at midnight. The one at 00:00 on the 13th starts after the
        // range and stays too.
        confirmRange(10, 12);

        // Storage keeps the other job's record, newest first; the list shows only job 0's
        // survivors.
        assertEquals(asList(after.getRecordId(), otherJob.getRecordId(), before.getRecordId()), ids(allRecords()));
        assertEquals(asList(after.getRecordId(), before.getRecordId()), listed(activity));
    }

    @Test
    public void recalculateIncomeStoresTheJobsNewIncomeInTheRange()
    {
        addRecord(date(2025, MARCH, 10, 9, 0), 60, 0, "");
        addRecord(date(2025, MARCH, 11, 9, 0), 60, 0, "");
        Project job = project(0);
        // The rate changes after both records were priced at 10.
        job.setHourlyRate(25);
        saveProject(job, false);
        ViewHistoryActivity activity = open();

        selectMenuItem(activity, R.id.bulk_income_recalc);
        confirmRange(10, 10);

        // Only the 10th's record, at index 1 newest first, was in range and is repriced to 25. The
        // 11th keeps 10.
        assertEquals(10.0, allRecords().get(0).getIncome(), 0.001);
        assertEquals(25.0, allRecords().get(1).getIncome(), 0.001);
        assertEquals("Hours: 1.00 Income: 25.00", text(row(activity, 1), R.id.item_caption));
    }

    @Test
    public void sendCsvAndHtmlAttachTheListedRecords() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        preferences().edit().putString(string(R.string.pref_default_email_recipient_key), "boss@example.com").commit();
        addRecord(date(2025, MARCH, 10, 9, 0), 90, 0, "Paint \"walls\"");
        PunchClockActivity main = launch();
        main.findViewById(R.id.buttonPunchIn).performClick();
        // The punch-in leaves a running record, which the exports must leave out: CSV has just the
        // header and one row.
        ViewHistoryActivity activity = openFromMenu(main, R.id.manage_records, ViewHistoryActivity.class);

        // A comma decimal locale still writes dots, so the columns stay apart.
        Locale.setDefault(Locale.GERMANY);
        selectMenuItem(activity, R.id.send_csv);
        // The default goes back to US before the HTML export and any later formatting.
        Locale.setDefault(Locale.US);
        // The CSV row turns the description's quotes into spaces and keeps dots as decimal points.
        // 90 minutes give 5400.00 seconds, 1.50 hours and 15.00 income, and job 0 is named
        // "Default".
        assertEquals("\"Start\",\"End\",\"Seconds\",\"Hours\",\"Income\",\"Description\",\"Job\"\n"
            + "2025-03-10 09:00:00,2025-03-10 10:30:00,5400.00,1.50,15.00,\"Paint  walls \",\"Default\"\n",
            sentAttachment(activity, "boss@example.com", "data.csv"));

        selectMenuItem(activity, R.id.send_html);
        String html = sentAttachment(activity, "boss@example.com", "data.html");
        // Splitting on "<tr>" yields one more piece than there are tags, so 2 means a header row
        // and one record row.
        assertEquals(html, 2, html.split("<tr>").length - 1);
        // HTML escapes the description's quotes as &quot; instead of dropping them.
        assertTrue(html, html.contains("<tr><td>2025-03-10 09:00:00</td><td>2025-03-10 10:30:00</td>"
            + "<td>5400.00</td><td>1.50</td><td>15.00</td><td>Paint &quot;walls&quot;</td><td>Default</td></tr>"));
    }

    @Test
    public void openCalendarShowsTheCalendarApp()
    {
        ViewHistoryActivity activity = open();

        selectMenuItem(activity, R.id.open_calendar);

        // Opening the calendar starts a VIEW intent on the calendar provider's time URI.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("content://com.android.calendar/time"), view.getData());
    }
}
