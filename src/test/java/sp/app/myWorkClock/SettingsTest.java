/*
 * Tests that change settings through the rows of the settings screen and then check that the main
 * screen, job selection, backup email and backup reminder follow. `tap` finds a preference by key
 * and clicks its row in the list. Clicking a row toggles check boxes or opens the preference's
 * dialog. `enter` builds on `tap` by typing into the edit dialog and confirming. `returnTo` brings
 * the main screen back so it can show the new settings.
 */
package sp.app.myWorkClock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sp.app.myWorkClock.AppTestSupport.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    private static PreferencesActivity openSettings(PunchClockActivity main)
    {
        return openFromMenu(main, R.id.settings, PreferencesActivity.class);
    }

    /**
     * Taps the setting's row in the settings list.
     */
    private static Preference tap(PreferencesActivity settings, int keyId)
    {
        // Rows are matched by identity with the preference found by key, and every matching
        // position is clicked; if the key is not listed, nothing is clicked but the preference is
        // still returned.
        Preference preference = settings.findPreference(string(keyId));
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++)
        {
            if (list.getItemAtPosition(i) == preference)
            {
                list.performItemClick(null, i, i);
                idle();
            }
        }
        return preference;
    }

    /**
     * Taps a text setting, types the value and confirms.
     */
    private static void enter(PreferencesActivity settings, int keyId, String value)
    {
        ((EditTextPreference) tap(settings, keyId)).getEditText().setText(value);
        // Only the positive button stores the typed text into the preference.
        clickButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    private static int visibility(PunchClockActivity main, int id)
    {
        return main.findViewById(id).getVisibility();
    }

    private static String text(PunchClockActivity main, int id)
    {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void punchedInSince(long minutesAgo)
    {
        // The start time is `minutesAgo` minutes before now; `minutesAgo` is a long, so the
        // product is computed in long arithmetic.
        WorkTime.clockIn(RuntimeEnvironment.getApplication(),
            new Date(System.currentTimeMillis() - minutesAgo * MINUTE), false);
    }

    @Test
    public void multipleJobsShowsTheJobsAndTheDefaultJobTakesThePunchIn()
    {
        // Two jobs are saved, but only "Second" is active; the inactive "Old" must not appear in
        // the default-job list below.
        for (String name : new String[] {"Second", "Old"})
        {
            Project job = Project.createDefault();
            job.setName(name);
            job.setActive(name.equals("Second"));
            saveProject(job, true);
        }
        PunchClockActivity main = launch();
        // The jobs area stays hidden until the multiple-jobs setting is tapped on.
        assertEquals(View.GONE, visibility(main, R.id.jobsLayout));
        PreferencesActivity settings = openSettings(main);
        tap(settings, R.string.pref_multiple_jobs_key);

        ListPreference defaultJob = (ListPreference) tap(settings, R.string.pref_default_job_key);
        assertArrayEquals(new CharSequence[] {string(R.string.none), string(R.string.defaultS), "Second"},
            defaultJob.getEntries());
        assertArrayEquals(new CharSequence[] {"-1", "0", "1"}, defaultJob.getEntryValues());
        // Item 2 is "Second", whose entry value is "1", so the next punch-in must record job id 1.
        shadowOf(latestDialog()).clickOnItem(2);
        idle();
        returnTo(main, settings);
        assertEquals(View.VISIBLE, visibility(main, R.id.jobsLayout));
        main.findViewById(R.id.buttonPunchIn).performClick();

        assertEquals(1, openRecord().getJobId());
    }

    @Test
    public void clockAndDurationFormatsFollowTheirSettings()
    {
        punchedInSince(90);
        PunchClockActivity main = launch();
        // 90 minutes show as decimal hours, 1.50.
        assertEquals("1.50", text(main, R.id.time_at_work));
        PreferencesActivity settings = openSettings(main);

        // After these two taps, the start time shows in 12-hour "h:mm a" form and durations as
        // hours:minutes, so 90 minutes read 1:30.
        tap(settings, R.string.pref_use_24hour_format_key);
        tap(settings, R.string.pref_display_work_time_in_hours_key);
        returnTo(main, settings);

        assertEquals(new SimpleDateFormat("h:mm a").format(openRecord().getStartTime()),
            text(main, R.id.work_start_time));
        assertEquals("1:30", text(main, R.id.time_at_work));
        assertEquals("1:30", text(main, R.id.today));
    }

    @Test
    public void lunchBreakAndDescriptionControlsFollowTheirSettings()
    {
        punchedInSince(10);
        PunchClockActivity main = launch();
        // Both controls start hidden for an open record and appear once their settings are tapped
        // on.
        assertEquals(View.GONE, visibility(main, R.id.layoutLunchBreak));
        assertEquals(View.GONE, visibility(main, R.id.descriptionLayout));
        PreferencesActivity settings = openSettings(main);

        tap(settings, R.string.pref_display_lunch_break_controls_key);
        tap(settings, R.string.pref_enable_task_description_key);
        returnTo(main, settings);
        assertEquals(View.VISIBLE, visibility(main, R.id.layoutLunchBreak));
        assertEquals(View.VISIBLE, visibility(main, R.id.descriptionLayout));
        assertEquals(View.VISIBLE, visibility(main, R.id.buttonDescriptionBrowse));

        settings = openSettings(main);
        // Enabling description selection keeps the description area but hides its browse button.
        tap(settings, R.string.pref_enable_task_description_selection_key);
        returnTo(main, settings);
        assertEquals(View.VISIBLE, visibility(main, R.id.descriptionLayout));
        assertEquals(View.GONE, visibility(main, R.id.buttonDescriptionBrowse));
    }

    @Test
    public void emailRecipientReceivesTheBackup()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PunchClockActivity main = launch();
        PreferencesActivity settings = openSettings(main);
        enter(settings, R.string.pref_default_email_recipient_key, "boss@example.com");
        returnTo(main, settings);

        // The backup menu item must start an ACTION_SEND intent addressed to the entered
        // recipient, streaming a backup file that exists.
        selectMenuItem(main, R.id.backup_and_email);

        Intent email = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"boss@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(new File(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
    }

    /**
     * Starts the main screen again and tells whether it shows the backup reminder.
     */
    private static boolean nextLaunchRemindsOfBackup()
    {
        // Earlier dialogs are dismissed first, so only a dialog still showing after the new launch
        // counts.
        dismissDialogs();
        Robolectric.buildActivity(PunchClockActivity.class).setup();
        boolean reminded = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            // ORs over every shown dialog, so any showing reminder makes the result true.
            reminded |= dialog.isShowing()
                && string(R.string.back_reminder_dialog_title).equals(String.valueOf(shadowOf(dialog).getTitle()));
        }
        return reminded;
    }

    @Test
    public void backupReminderFollowsTheReminderDays()
    {
        PunchClockActivity main = launch();
        // The last backup is eight days old: no reminder under the default setting, a reminder at
        // 7 days, and none at 0.
        preferences().edit().putLong(string(R.string.pref_backup_by_email_reminder_last_backup_key),
            System.currentTimeMillis() - 8 * 24 * 60 * MINUTE).commit();
        assertFalse(nextLaunchRemindsOfBackup());

        PreferencesActivity settings = openSettings(main);
        enter(settings, R.string.pref_backup_by_email_reminder_key, "7");
        assertTrue(nextLaunchRemindsOfBackup());

        enter(settings, R.string.pref_backup_by_email_reminder_key, "0");
        assertFalse(nextLaunchRemindsOfBackup());
    }
}
