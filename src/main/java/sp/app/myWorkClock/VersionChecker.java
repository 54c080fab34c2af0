/*
 * Shows the bundled Versions.txt text in a dialog once per app versionCode, remembering the last
 * code seen in the "version" preferences file. It returns true when nothing was shown (same
 * version, or the package lookup failed) and false when the dialog was just opened.
 */
package sp.app.myWorkClock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Helper class for checking if an app has recently been installed or updated.
 */
final class VersionChecker {
    static boolean showVersionDialogIfNew(final Activity activity) {
        final String currentVersion;

        try {
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            currentVersion = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // With no current version to compare, no dialog is shown and the caller proceeds as if
            // nothing changed.
            return true;
        }

        final SharedPreferences prefs = activity.getSharedPreferences("version", 0);
        final String storedVersion = prefs.getString("version.current", "");
        // On a fresh install nothing is stored, so the comparison fails and the dialog shows. The
        // new code is saved before showing, so each version shows the dialog once.
        if (!storedVersion.equals(currentVersion)) {
            prefs.edit().putString("version.current", currentVersion).commit();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.versions_title);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.ok, null);
            builder.setMessage(readVersionsText(activity));
            builder.create().show();
            return false;
        }

        return true;
    }

    /**
     * Reads the asset line by line, ending every line with '\n'. An open or read failure yields an
     * empty message instead of an exception.
     */
    private static CharSequence readVersionsText(Activity activity) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(activity.getAssets().open("Versions.txt")));
            StringBuilder builder = new StringBuilder();
            for (String line; (line = reader.readLine()) != null;) {
                builder.append(line).append('\n');
            }
            return builder;
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(reader);
        }
    }

    private static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Ignore
        }
    }
}
