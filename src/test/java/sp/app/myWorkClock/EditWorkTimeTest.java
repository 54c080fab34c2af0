/*
 * Drives the record editor, opened either empty from the main menu or for the first history row,
 * and checks the record it stores. pickDate and pickTime press a date or time button, set the
 * picker in the dialog that appears and confirm it; income reads the income field as shown. The
 * tests cover saving a new record with a chosen job and description, editing one whose income
 * stays fixed until Recalculate is pressed, refusing an end before the start, and cancelling.
 */
package sp.app.myWorkClock;

import static java.util.Calendar.MARCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import static sp.app.myWorkClock.AppTestSupport.returnTo;
import static sp.app.myWorkClock.AppTestSupport.selectJob;
import static sp.app.myWorkClock.AppTestSupport.startNext;
import static sp.app.myWorkClock.AppTestSupport.string;
import static sp.app.myWorkClock.AppTestSupport.tapRecord;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditWorkTimeTest
{
    private static EditWorkTimeActivity addFromMainMenu()
    {
        return openFromMenu(launch(), R.id.add_record, EditWorkTimeActivity.class);
    }

    /**
     * Item 0 of the row's action dialog opens the editor; startNext then starts the activity the
     * history screen queued.
     */
    private static EditWorkTimeActivity editFirstRecord(ViewHistoryActivity history)
    {
        tapRecord(history, 0);
        shadowOf(latestDialog()).clickOnItem(0);
        return startNext(history, EditWorkTimeActivity.class);
    }

    /**
     * Picks a day of March 2025 in the date dialog of the button.
     */
    private static void pickDate(EditWorkTimeActivity activity, int buttonId, int day)
    {
        activity.findViewById(buttonId).performClick();
        // The click just opened this picker, so it is the latest dialog.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.getDatePicker().updateDate(2025, MARCH, day);
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static void pickTime(EditWorkTimeActivity activity, int buttonId, int hour, int minute)
    {
        activity.findViewById(buttonId).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static String income(EditWorkTimeActivity activity)
    {
        return ((EditText) activity.findViewById(R.id.income)).getText().toString();
    }

    @Test
    public void newRecordIsStoredClosedWithItsJobsIncome()
    {
        // Both options are on, so the job spinner and description field show;
        // endBeforeStartIsRefused sees them hidden without these preferences.
        preferences().edit().putBoolean(string(R.string.pref_multiple_jobs_key), true)
            .putBoolean(string(R.string.pref_enable_task_description_key), true).commit();
        // The returned id selects this job, paid 20 an hour, in the spinner later.
        int second = addJob("Second", 20);
        EditWorkTimeActivity activity = addFromMainMenu();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.jobsLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.descriptionLayout).getVisibility());

        pickDate(activity, R.id.buttonStartDate, 10);
        pickTime(activity, R.id.buttonStartTime, 9, 0);
        pickDate(activity, R.id.buttonEndDate, 10);
        pickTime(activity, R.id.buttonEndTime, 11, 30);
        // 9:00 to 11:30 is 2.5 hours at 10 an hour, so the field shows 25.00 before the job is
        // switched.
        assertEquals("25.00", income(activity));
        ((EditText) activity.findViewById(R.id.description)).setText("Painting");
        selectJob((Spinner) activity.findViewById(R.id.spinnerJob), second);
        activity.findViewById(R.id.buttonSave).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(1, allRecords().size());
        WorkTime stored = allRecords().get(0);
        assertEquals(date(2025, MARCH, 10, 9, 0), stored.getStartTime());
        assertEquals(date(2025, MARCH, 10, 11, 30), stored.getEndTime());
        assertEquals(second, stored.getJobId());
        assertEquals("Painting", stored.getDescription());
        assertFalse(stored.isRunning());
        // Saved with the second job, the same 2.5 hours at 20 give 50.0.
        assertEquals(50.0, stored.getIncome(), 0.001);
    }

    @Test
    public void editedRecordKeepsItsIncomeUntilRecalculate()
    {
        // One hour from 9:00 at 10 an hour, so the editor opens with income 10.00.
        WorkTime record = addRecord(date(2025, MARCH, 10, 9, 0), 60, 0, "");
        ViewHistoryActivity history = openFromMenu(launch(), R.id.manage_records, ViewHistoryActivity.class);
        EditWorkTimeActivity activity = editFirstRecord(history);
        assertEquals("10.00", income(activity));

        pickTime(activity, R.id.buttonEndTime, 11, 0);
        // Moving the end to 11:00 doubles the time but leaves the shown income alone.
        assertEquals("10.00", income(activity));
        activity.findViewById(R.id.buttonSave).performClick();

        assertEquals(1, allRecords().size());
        WorkTime stored = allRecords().get(0);
        // Same id, so saving updated the record rather than adding one.
        assertEquals(record.getRecordId(), stored.getRecordId());
        assertEquals(date(2025, MARCH, 10, 11, 0), stored.getEndTime());
        assertEquals(10.0, stored.getIncome(), 0.001);

        // The editor finished on save; returning lets the history screen open it again.
        returnTo(history, activity);
        activity = editFirstRecord(history);
        activity.findViewById(R.id.buttonRecalculate).performClick();
        // Recalculate prices the stored two hours: 2 × 10 = 20.00.
        assertEquals("20.00", income(activity));
    }

    @Test
    public void endBeforeStartIsRefused()
    {
        EditWorkTimeActivity activity = addFromMainMenu();
        assertEquals(View.GONE, activity.findViewById(R.id.jobsLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.descriptionLayout).getVisibility());

        // Only the end moves, back into the month pickDate uses, so it falls before the start the
        // editor set on opening.
        pickDate(activity, R.id.buttonEndDate, 10);
        activity.findViewById(R.id.buttonSave).performClick();

        assertEquals(string(R.string.end_before_start), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(allRecords().isEmpty());
    }

    @Test
    public void cancelStoresNothing()
    {
        EditWorkTimeActivity activity = addFromMainMenu();
        pickDate(activity, R.id.buttonStartDate, 10);

        // Cancel after a change must still store nothing.
        activity.findViewById(R.id.buttonCancel).performClick();

        assertTrue(activity.isFinishing());
        assertTrue(allRecords().isEmpty());
    }
}
