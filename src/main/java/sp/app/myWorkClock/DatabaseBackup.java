/*
 * Copies the PunchClock.db database to a timestamped file under My Work Clock/Backup/DB/ on
 * external storage and returns that file's absolute path, or null when nothing was written. An
 * automatic call (forced false) is skipped when the backup folder already holds a file newer than
 * one day; a forced call skips that check. FileUtils.pruneOldFiles runs on the folder before each
 * copy. Failures show a toast and every exception is caught, so callers only need to check for
 * null.
 */
package sp.app.myWorkClock;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateUtils;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import sp.app.utils.FileUtils;

public class DatabaseBackup
{
    public static String backupDatabase(Context context, boolean forced)
    {
        try {
            // If there's no SD card, don't backup.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                Toast.makeText(context, context.getString(R.string.backup_failed),
                        Toast.LENGTH_LONG).show();
                return null;
            }

            File backupDir = new File(Environment.getExternalStorageDirectory(),
                "My Work Clock/Backup/DB/");

            // Auto-backup already done within the last day?
            if (!forced) {
                Date today = new Date();
                // The cutoff is the current time minus 24 hours, so a backup made 23 hours ago
                // stops a new automatic one, while one made 25 hours ago does not.
                today.setTime(today.getTime() - DateUtils.DAY_IN_MILLIS);
                File [] files = FileUtils.listFilesSince(backupDir, today);
                // If so, no need to do it again.
                if (files != null && files.length > 0) {
                    return null;
                }
            }

            FileUtils.pruneOldFiles(backupDir);

            SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss");
            String backupFile = "PunchClock_"
                + dateFormat.format(new Date())
                + ".db";
            // The path stays relative to the external storage root; the absolute form is built
            // only for the return value.
            String dbFile = "My Work Clock/Backup/DB/"
                + backupFile;

            boolean success =
                FileUtils.copyDatabaseToSdCard(context, "PunchClock.db", dbFile);
            if (success) {
                // Notify user only if backup was manually initiated.
                if (context != null && forced) {
                    Toast.makeText(context, context.getString(
                            R.string.backup_done), Toast.LENGTH_LONG).show();
                }
            } else {
                if (context != null) {
                    Toast.makeText(context, context.getString(R.string.backup_failed),
                            Toast.LENGTH_LONG).show();
                }
                dbFile = null;
            }

            if (dbFile != null) {
                return Environment.getExternalStorageDirectory()
                    + "/" + dbFile;
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (context != null) {
                Toast.makeText(context, context.getString(R.string.backup_failed),
                        Toast.LENGTH_LONG).show();
            }
            return null;
        }
    }
}
