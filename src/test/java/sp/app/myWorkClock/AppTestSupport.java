package sp.app.myWorkClock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as a user does: launch, menus, dialogs.
 */
final class AppTestSupport
{
    static final long MINUTE = 60 * 1000L;

    static void idle()
    {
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
        PunchClockActivity activity = Robolectric.buildActivity(PunchClockActivity.class).setup().get();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        if (eula != null && eula.isShowing())
        {
            eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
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
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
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
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!intent.getComponent().getClassName().equals(screen.getName()))
        {
            throw new AssertionError("started " + intent.getComponent());
        }
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return started;
    }

    /**
     * Hands the finished screen's result back to the one that started it.
     */
    static void returnTo(Activity caller, Activity finished)
    {
        shadowOf(caller).receiveResult(new Intent(caller, finished.getClass()), Activity.RESULT_OK, null);
        idle();
    }

    static AlertDialog latestDialog()
    {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickButton(AlertDialog dialog, int which)
    {
        dialog.getButton(which).performClick();
        idle();
    }

    /**
     * Stores a finished record with its income from the job's pay rules.
     */
    static WorkTime addRecord(Date start, long minutes, int jobId, String description)
    {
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
}
