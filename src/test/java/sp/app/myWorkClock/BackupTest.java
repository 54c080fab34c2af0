/*
 * Exercises the backup, restore, backup-and-email and help menu items of the main punch clock
 * screen under Robolectric. Each test is judged by the files left in the backup folder, the latest
 * toast text, the restored records or the intent the activity started. Before each test
 * mountStorage marks external storage as mounted and fixes the backup folder; backupFiles lists
 * that folder and recordsIn opens one backup read-only to count its WorkTimes rows. The restore
 * tests first make backups through the menu, then rename, backdate or delete them before choosing
 * one in the restore dialog.
 */
package sp.app.myWorkClock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sp.app.myWorkClock.AppTestSupport.MINUTE;
import static sp.app.myWorkClock.AppTestSupport.addRecord;
import static sp.app.myWorkClock.AppTestSupport.allRecords;
import static sp.app.myWorkClock.AppTestSupport.idle;
import static sp.app.myWorkClock.AppTestSupport.latestDialog;
import static sp.app.myWorkClock.AppTestSupport.launch;
import static sp.app.myWorkClock.AppTestSupport.preferences;
import static sp.app.myWorkClock.AppTestSupport.selectMenuItem;
import static sp.app.myWorkClock.AppTestSupport.string;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import sp.app.utils.TimeFrames;

@RunWith(RobolectricTestRunner.class)
public class BackupTest
{
    /**
     * Backup folder under the simulated external storage, set afresh before each test; it may not
     * exist until a backup creates it.
     */
    private File backups;

    @Before
    public void mountStorage()
    {
        // Storage counts as mounted for every test; the missing-storage test switches it to
        // removed only after launching, so startup still sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        backups = new File(Environment.getExternalStorageDirectory(), "My Work Clock/Backup/DB");
    }

    private File[] backupFiles()
    {
        // listFiles returns null when the folder is missing, so an empty array lets tests assert a
        // count of 0 before any backup ran.
        File[] files = backups.listFiles();
        return files == null ? new File[0] : files;
    }

    private static int recordsIn(File file)
    {
        // Opened read-only so counting cannot change the backup; the finally block closes it even
        // when the query throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try
        {
            return (int) android.database.DatabaseUtils.queryNumEntries(db, "WorkTimes");
        }
        finally
        {
            db.close();
        }
    }

    @Test
    public void backupCopiesTheDatabaseToExternalStorage()
    {
        // One finished 60-minute record starting two hours ago, so the backup must hold exactly
        // one WorkTimes row.
        addRecord(new Date(System.currentTimeMillis() - 120 * MINUTE), 60, 0, "");
        PunchClockActivity activity = launch();

        selectMenuItem(activity, R.id.backup);

        File[] files = backupFiles();
        assertEquals(1, files.length);
        // The name carries year, month, day, hour, minute and second, separated by dots and one
        // underscore.
        assertTrue(files[0].getName().matches("PunchClock_\\d{4}\\.\\d\\d\\.\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.db"));
        assertEquals(1, recordsIn(files[0]));
        assertEquals(string(R.string.backup_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupKeepsTheNewestOldOnes() throws Exception
    {
        backups.mkdirs();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 31; i++)
        {
            File old = new File(backups, "PunchClock_old" + i + ".db");
            new FileOutputStream(old).close();
            // File i is i + 1 days old, so old30 is the oldest at 31 days; age comes only from the
            // modification time.
            old.setLastModified(now - (i + 1) * 24 * 60 * MINUTE);
        }
        PunchClockActivity activity = launch();

        selectMenuItem(activity, R.id.backup);

        // The two oldest go, 29 stay beside the new one.
        assertEquals(30, backupFiles().length);
        assertFalse(new File(backups, "PunchClock_old30.db").exists());
        assertFalse(new File(backups, "PunchClock_old29.db").exists());
        assertTrue(new File(backups, "PunchClock_old28.db").exists());
    }

    @Test
    public void backupWithoutExternalStorageFails()
    {
        PunchClockActivity activity = launch();
        // Removed after launch, so only the backup step finds no storage and must leave no file
        // behind.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        selectMenuItem(activity, R.id.backup);

        assertEquals(string(R.string.backup_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, backupFiles().length);
        // The static entry point returns null instead of a result when storage is unavailable.
        assertNull(WorkDatabase.backupDatabase(null, true));
    }

    @Test
    public void restoreListsBackupsNewestFirstAndReplacesTheDatabase()
    {
        // Kept starts one minute after today's start, so it stays inside today and gives the 1.00
        // hours checked at the end.
        Date dayStart = TimeFrames.getDayStart(Calendar.getInstance(), 0);
        addRecord(new Date(dayStart.getTime() + MINUTE), 60, 0, "Kept");
        PunchClockActivity activity = launch();
        selectMenuItem(activity, R.id.backup);
        // Only one backup exists here; it is renamed and backdated an hour so it ranks older than
        // the second backup.
        File older = backupFiles()[0];
        older.renameTo(new File(backups, "PunchClock_older.db"));
        new File(backups, "PunchClock_older.db").setLastModified(System.currentTimeMillis() - 60 * MINUTE);
        // Lost is added after the first backup, so only the newer backup and the live database
        // contain it.
        addRecord(new Date(System.currentTimeMillis() - 60 * MINUTE), 30, 0, "Lost");
        selectMenuItem(activity, R.id.backup);

        selectMenuItem(activity, R.id.restore);
        ShadowAlertDialog chooser = shadowOf(latestDialog());
        assertEquals(2, chooser.getItems().length);
        // Newest first puts the renamed older backup at index 1.
        assertEquals("PunchClock_older.db", chooser.getItems()[1].toString());
        chooser.clickOnItem(1);
        // Runs pending main-looper work so the restore and the screen refresh finish before the
        // checks.
        idle();

        assertEquals(string(R.string.restore_done), ShadowToast.getTextOfLatestToast());
        assertEquals(1, allRecords().size());
        assertEquals("Kept", allRecords().get(0).getDescription());
        // After restoring, only the 60-minute Kept record remains for today, and the today field
        // must show it.
        assertEquals("1.00", ((TextView) activity.findViewById(R.id.today)).getText().toString());
    }

    @Test
    public void restoreOfABackupThatIsGoneKeepsTheDatabase()
    {
        addRecord(new Date(System.currentTimeMillis() - 60 * MINUTE), 30, 0, "Kept");
        PunchClockActivity activity = launch();
        selectMenuItem(activity, R.id.backup);
        selectMenuItem(activity, R.id.restore);
        // The backup is deleted after the chooser listed it, so picking it finds no file and the
        // live database must stay as it was.
        backupFiles()[0].delete();

        shadowOf(latestDialog()).clickOnItem(0);
        idle();

        assertEquals(string(R.string.restore_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("Kept", allRecords().get(0).getDescription());
    }

    @Test
    public void restoreWithoutBackupsSaysSo()
    {
        PunchClockActivity activity = launch();

        selectMenuItem(activity, R.id.restore);

        assertEquals(string(R.string.no_backups_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupAndEmailOffersTheFileToTheDefaultRecipient()
    {
        // The default recipient is stored before launch, so the send intent is built with it.
        preferences().edit().putString(string(R.string.pref_default_email_recipient_key), "boss@example.com").commit();
        PunchClockActivity activity = launch();

        selectMenuItem(activity, R.id.backup_and_email);

        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[] { "boss@example.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The attached stream must point at the one backup just written.
        assertEquals(backupFiles()[0].getPath(), send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
    }

    @Test
    public void helpOpensTheHelpPage()
    {
        PunchClockActivity activity = launch();

        selectMenuItem(activity, R.id.help);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().startsWith("http"));
    }
}
