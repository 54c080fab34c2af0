/*
 * Startup tests of the main activity: launcher binding, the licence dialog, the what's-new dialog,
 * the rate prompt and the backup reminder. Each `Robolectric.buildActivity(...).setup()` runs a
 * full launch. `dialogTitled` then finds a showing dialog by title, and `clickText` presses a
 * button by its label. Launch state lives in shared preferences, which the tests seed or read
 * directly to move time or counts. `launchAfterBackup` performs a first, licence-accepting launch
 * before stamping the last backup time and launching again.
 */
package sp.app.myWorkClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sp.app.myWorkClock.AppTestSupport.clickButton;
import static sp.app.myWorkClock.AppTestSupport.dismissDialogs;
import static sp.app.myWorkClock.AppTestSupport.idle;
import static sp.app.myWorkClock.AppTestSupport.launch;
import static sp.app.myWorkClock.AppTestSupport.preferences;
import static sp.app.myWorkClock.AppTestSupport.string;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest
{
    /**
     * The preference key is resolved once per test instance and reused for every read and write of
     * the last backup time.
     */
    private final String LAST_BACKUP = string(R.string.pref_backup_by_email_reminder_last_backup_key);

    /**
     * The first-launch dialog with this title, or null.
     */
    private static Dialog dialogTitled(String title)
    {
        // The first showing dialog whose title equals `title` is returned; `String.valueOf` turns
        // a missing title into "null", which matches no real title.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            if (dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle())))
            {
                return dialog;
            }
        }
        return null;
    }

    private static void clickText(Dialog dialog, String text)
    {
        // Buttons are searched only among the direct children of the first view inside the content
        // frame; if no Button has that exact label, the test fails with an AssertionError.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++)
        {
            View view = buttons.getChildAt(i);
            if (view instanceof Button && text.equals(((Button) view).getText().toString()))
            {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static SharedPreferences appRater()
    {
        // The rate prompt's launch count, first-launch date and opt-out live in this private
        // "apprater" file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    @Test
    public void launcherActivityStartsWithItsViewsBound()
    {
        Context context = RuntimeEnvironment.getApplication();
        // The package's launcher intent must resolve to PunchClockActivity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(PunchClockActivity.class.getName(), intent.getComponent().getClassName());

        PunchClockActivity activity = launch();

        // With no records, the screen shows punched out, only punch-in enabled, no time-in row and
        // 0.00 this month.
        assertEquals(string(R.string.punched_out), ((TextView) activity.findViewById(R.id.status)).getText().toString());
        assertTrue(activity.findViewById(R.id.buttonPunchIn).isEnabled());
        assertFalse(activity.findViewById(R.id.buttonPunchOut).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.time_in_layout).getVisibility());
        assertEquals("0.00", ((TextView) activity.findViewById(R.id.this_month)).getText().toString());
    }

    @Test
    public void licenceShowsOnFirstLaunchAndAcceptIsRemembered()
    {
        // No prior `launch()` call is made, so the licence has never been accepted and its dialog
        // must show.
        Robolectric.buildActivity(PunchClockActivity.class).setup();
        AlertDialog eula = (AlertDialog) dialogTitled(string(R.string.eula_title));
        assertNotNull(eula);
        assertTrue(shadowOf(eula).getMessage().toString().startsWith("My Work Clock - License agreement\n"));

        // Accepting and then launching again must show no licence and must not finish the
        // activity.
        clickButton(eula, AlertDialog.BUTTON_POSITIVE);
        dismissDialogs();
        Activity second = Robolectric.buildActivity(PunchClockActivity.class).setup().get();

        assertNull(dialogTitled(string(R.string.eula_title)));
        assertFalse(second.isFinishing());
    }

    @Test
    public void refusingOrCancellingTheLicenceClosesTheApp()
    {
        Activity refused = Robolectric.buildActivity(PunchClockActivity.class).setup().get();
        // The licence is never accepted here, so each new activity shows it again; both refusing
        // and cancelling finish that activity.
        clickButton((AlertDialog) dialogTitled(string(R.string.eula_title)), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());

        Activity cancelled = Robolectric.buildActivity(PunchClockActivity.class).setup().get();
        dialogTitled(string(R.string.eula_title)).cancel();
        idle();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void whatsNewShowsOncePerVersionCode()
    {
        Robolectric.buildActivity(PunchClockActivity.class).setup();
        AlertDialog versions = (AlertDialog) dialogTitled(string(R.string.versions_title));
        // The first launch shows the what's-new dialog and the second does not. Storing version
        // "0" under "version.current" makes it show again, so a stored value differing from the
        // app's triggers it.
        assertTrue(shadowOf(versions).getMessage().toString().startsWith("Version 1.0\n"));
        dismissDialogs();

        Robolectric.buildActivity(PunchClockActivity.class).setup();
        assertNull(dialogTitled(string(R.string.versions_title)));
        dismissDialogs();

        RuntimeEnvironment.getApplication().getSharedPreferences("version", 0).edit()
            .putString("version.current", "0").commit();
        Robolectric.buildActivity(PunchClockActivity.class).setup();
        assertNotNull(dialogTitled(string(R.string.versions_title)));
    }

    @Test
    public void rateDialogAfterTenLaunchesAndTwentyDaysUntilNoThanks()
    {
        String title = "Rate " + string(R.string.app_name);
        // The count starts at 8 with the first launch 21 days ago. The prompt first appears on the
        // second launch below, and after "No, thanks" the stored count stays at 10 with the
        // opt-out set.
        appRater().edit().putLong("launch_count", 8)
            .putLong("date_firstlaunch", System.currentTimeMillis() - 21 * DateUtils.DAY_IN_MILLIS).commit();
        launch();
        assertNull(dialogTitled(title));

        Robolectric.buildActivity(PunchClockActivity.class).setup();
        Dialog rate = dialogTitled(title);
        assertNotNull(rate);
        clickText(rate, "No, thanks");

        launch();
        assertNull(dialogTitled(title));
        assertTrue(appRater().getBoolean("dontshowagain", false));
        assertEquals(10, appRater().getLong("launch_count", 0));
    }

    @Test
    public void backupReminderSnoozesForOneDay()
    {
        launchAfterBackup(31);
        long lastBackup = preferences().getLong(LAST_BACKUP, 0);

        clickText(dialogTitled(string(R.string.back_reminder_dialog_title)), string(R.string.back_reminder_dialog_snnoze));

        // Snoozing moves the last backup time forward by exactly one day rather than to now, so 31
        // days ago becomes 30.
        assertEquals(lastBackup + DateUtils.DAY_IN_MILLIS, preferences().getLong(LAST_BACKUP, 0));
    }

    @Test
    public void backupReminderNoRestartsTheCount()
    {
        launchAfterBackup(40);

        clickText(dialogTitled(string(R.string.back_reminder_dialog_title)), string(R.string.back_reminder_dialog_no));

        // "No" resets the last backup time to now, so the next launch shows no reminder.
        assertTrue(System.currentTimeMillis() - preferences().getLong(LAST_BACKUP, 0) < DateUtils.MINUTE_IN_MILLIS);
        launch();
        assertNull(dialogTitled(string(R.string.back_reminder_dialog_title)));
    }

    @Test
    public void backupReminderBacksUpAndEmails()
    {
        // The "yes" path writes a backup file, and ACTION_SEND streams it; the last backup time is
        // reset to now.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = launchAfterBackup(30);

        clickText(dialogTitled(string(R.string.back_reminder_dialog_title)), string(R.string.back_reminder_dialog_yes));

        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(new File(send.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath()).isFile());
        assertTrue(System.currentTimeMillis() - preferences().getLong(LAST_BACKUP, 0) < DateUtils.MINUTE_IN_MILLIS);
    }

    @Test
    public void backupReminderIsOffAtZeroAndWaitsOnTheFirstRun()
    {
        launch();
        assertNull(dialogTitled(string(R.string.back_reminder_dialog_title)));
        // The first run stamps the last backup time with now, so a new install is not reminded at
        // once.
        long firstRun = preferences().getLong(LAST_BACKUP, 0);
        assertTrue(System.currentTimeMillis() - firstRun < DateUtils.MINUTE_IN_MILLIS);

        // With the last backup 90 days back but the reminder days set to "0", the reminder must
        // stay off.
        preferences().edit().putLong(LAST_BACKUP, firstRun - 90 * DateUtils.DAY_IN_MILLIS)
            .putString(string(R.string.pref_backup_by_email_reminder_key), "0").commit();
        launch();
        assertNull(dialogTitled(string(R.string.back_reminder_dialog_title)));
    }

    /**
     * A launch after a first one whose licence the user accepted, with the last backup that long
     * ago.
     */
    private Activity launchAfterBackup(long daysAgo)
    {
        // The first launch accepts the licence, so the second one shows only the reminder being
        // tested.
        launch();
        preferences().edit().putLong(LAST_BACKUP, System.currentTimeMillis() - daysAgo * DateUtils.DAY_IN_MILLIS).commit();
        return Robolectric.buildActivity(PunchClockActivity.class).setup().get();
    }
}
