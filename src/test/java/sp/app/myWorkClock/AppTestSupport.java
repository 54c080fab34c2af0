/*
 * Test helpers that drive the app through Robolectric and read or write its database directly.
 * Screens are built with buildActivity and setup. Queued main-looper work is run with idle after
 * each simulated action, so checks see its effects. A screen that the app starts is caught from
 * the shadow's recorded intent and then built from that same intent. Each database helper opens a
 * WorkDatabase, makes one call and closes it in finally, so tests can set up jobs and records and
 * check results without going through a screen.
 */
package sp.app.myWorkClock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as a user does: launch, menus, dialogs.
 */
final class AppTestSupport
{
    /**
     * Milliseconds in one minute, as a long for the time arithmetic in addRecord.
     */
    static final long MINUTE = 60 * 1000L;

    static void idle()
    {
        // Runs the tasks queued on the main looper, so the effects of a click or selection are
        // visible before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String string(int id)
    {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static SharedPreferences preferences()
    {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Launches the main screen, accepts the licence and closes the other start-up dialogs.
     */
    static PunchClockActivity launch()
    {
        // setup drives the activity through creation and resume, so start-up dialogs are already
        // shown. A latest dialog that is still showing is taken as the licence and accepted.
        PunchClockActivity activity = Robolectric.buildActivity(PunchClockActivity.class).setup().get();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        if (eula != null && eula.isShowing())
        {
            eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Whatever else start-up showed is closed without pressing any of its buttons.
        dismissDialogs();
        return activity;
    }

    static void dismissDialogs()
    {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            dialog.dismiss();
        }
        idle();
    }

    /**
     * Picks a menu item of the activity's own menu.
     */
    static void selectMenuItem(Activity activity, int itemId)
    {
        // A PopupMenu supplies a plain Menu object. Letting the activity inflate its own menu into
        // it means findItem sees the same items and ids a user would.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        // findItem returns null for an id that is not in the menu.
        activity.onOptionsItemSelected(menu.findItem(itemId));
        idle();
    }

    /**
     * Picks a menu item and starts the screen that it asked for.
     */
    static <T extends Activity> T openFromMenu(Activity activity, int itemId, Class<T> screen)
    {
        selectMenuItem(activity, itemId);
        return startNext(activity, screen);
    }

    static <T extends Activity> T startNext(Activity activity, Class<T> screen)
    {
        // Takes the next intent the activity recorded as started for a result.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A different screen fails the test, and the message names the component that was actually
        // started.
        if (!intent.getComponent().getClassName().equals(screen.getName()))
        {
            throw new AssertionError("started " + intent.getComponent());
        }
        // The new screen is built from that same intent, so extras such as EXTRA_PROJECT_ID reach
        // its onCreate.
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return started;
    }

    /**
     * Hands the finished screen's result back to the one that started it.
     */
    static void returnTo(Activity caller, Activity finished)
    {
        // Delivers RESULT_OK with no data to the caller's onActivityResult. The intent names the
        // finished screen's class, which identifies the start request being answered.
        shadowOf(caller).receiveResult(new Intent(caller, finished.getClass()), Activity.RESULT_OK, null);
        idle();
    }

    static AlertDialog latestDialog()
    {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickButton(AlertDialog dialog, int which)
    {
        // getButton gives null for a button the dialog does not have.
        dialog.getButton(which).performClick();
        idle();
    }

    /**
     * Stores a finished record with its income from the job's pay rules.
     */
    static WorkTime addRecord(Date start, long minutes, int jobId, String description)
    {
        // The record starts with income 0 and marked not open, and updateIncome then sets the
        // income from the job's rules. For example, a 9:00 start with 90 minutes gives an end of
        // 10:30.
        WorkTime work = new WorkTime(0, start, new Date(start.getTime() + minutes * MINUTE), description, jobId, 0, false);
        WorkTime.updateIncome(RuntimeEnvironment.getApplication(), work);
        WorkDatabase database = new WorkDatabase(RuntimeEnvironment.getApplication());
        try
        {
            return database.insertWorkTime(work);
        }
        finally
        {
            database.closeDatabase();
        }
    }

    static ArrayList<WorkTime> allRecords()
    {
        // Like every database helper here, a fresh WorkDatabase per call, closed in finally, so
        // nothing stays open between test steps.
        WorkDatabase database = new WorkDatabase(RuntimeEnvironment.getApplication());
        try
        {
            return database.getAllWorkTimes();
        }
        finally
        {
            database.closeDatabase();
        }
    }

    static WorkTime openRecord()
    {
        WorkDatabase database = new WorkDatabase(RuntimeEnvironment.getApplication());
        try
        {
            return database.getOpenWorkTime();
        }
        finally
        {
            database.closeDatabase();
        }
    }

    static Project project(int projectId)
    {
        WorkDatabase database = new WorkDatabase(RuntimeEnvironment.getApplication());
        try
        {
            return database.getProject(projectId);
        }
        finally
        {
            database.closeDatabase();
        }
    }

    static void saveProject(Project project, boolean isNew)
    {
        // isNew chooses insert or update as the job screen does, but without its empty-name and
        // active-job checks.
        WorkDatabase database = new WorkDatabase(RuntimeEnvironment.getApplication());
        try
        {
            if (isNew)
            {
                database.insertProject(project);
            }
            else
            {
                database.updateProject(project);
            }
        }
        finally
        {
            database.closeDatabase();
        }
    }

    static void updateRecord(WorkTime work)
    {
        WorkDatabase database = new WorkDatabase(RuntimeEnvironment.getApplication());
        try
        {
            database.updateWorkTime(work);
        }
        finally
        {
            database.closeDatabase();
        }
    }

    /**
     * A local date and time; month as in Calendar (0 is January).
     */
    static Date date(int year, int month, int day, int hour, int minute)
    {
        // Seconds and milliseconds are zero, and the default time zone applies. For example, month
        // 11 with day 31, hour 23 and minute 59 is the last minute of December.
        return new GregorianCalendar(year, month, day, hour, minute).getTime();
    }

    static int addJob(String name, double hourlyRate)
    {
        // Starts from Project.createDefault and changes only the name and the hourly rate.
        Project job = Project.createDefault();
        job.setName(name);
        job.setHourlyRate(hourlyRate);
        saveProject(job, true);
        return job.getProjectId();
    }

    /**
     * Picks the job (-1 for all jobs) in a job spinner and lets the screen react.
     */
    static void selectJob(Spinner spinner, int jobId)
    {
        for (int i = 0; i < spinner.getCount(); i++)
        {
            // Matches by job id, not by position, and the cast expects every item to be a Project.
            // idle then lets the screen's selection listener run.
            if (((Project) spinner.getItemAtPosition(i)).getProjectId() == jobId)
            {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        // No matching entry fails the test.
        throw new AssertionError("no job " + jobId);
    }

    /**
     * Taps a row of the records list.
     */
    static void tapRecord(ViewHistoryActivity activity, int position)
    {
        ListView list = (ListView) activity.findViewById(R.id.recentRecords);
        // populateItems makes the ListView create its rows, so getChildAt can return the tapped
        // row. The position is passed as both the position and the row id.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /**
     * Checks that the screen last started an email to the recipient attaching tmp/fileName on
     * external storage, and returns the file's text.
     */
    static String sentAttachment(Activity activity, String recipient, String fileName) throws IOException
    {
        Intent send = shadowOf(activity).getNextStartedActivity();
        File file = new File(Environment.getExternalStorageDirectory(), "tmp/" + fileName);
        // The action, the attachment URI and the single recipient must all match. Any mismatch
        // fails with the intent and its extras.
        if (!Intent.ACTION_SEND.equals(send.getAction())
            || !Uri.fromFile(file).equals(send.getParcelableExtra(Intent.EXTRA_STREAM))
            || !Arrays.equals(new String[] { recipient }, send.getStringArrayExtra(Intent.EXTRA_EMAIL)))
        {
            throw new AssertionError("sent " + send + " " + send.getExtras());
        }
        // The attached file is read from disk only after the checks, and decoded as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
