/*
 * Shows a license dialog until the user accepts it, reading the text from the EULA asset.
 * Acceptance is stored as a boolean under eula.accepted.1 in the private eula preferences, which
 * EulaAcceptListener writes; refusing or cancelling the dialog finishes the activity.
 */
package sp.app.myWorkClock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

final class Eula
{
    private static final String EULA_PREFIX = "eula.accepted.";

    /**
     * Returns true when acceptance is already stored; otherwise it shows the dialog and returns
     * false at once, so the caller must not assume acceptance before the user answers.
     */
    static boolean showEulaIfNeeded(Activity activity)
    {
        SharedPreferences preferences =
            activity.getSharedPreferences("eula", Activity.MODE_PRIVATE);
        if (!preferences.getBoolean(EULA_PREFIX + "1", false)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(R.string.eula_title);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setPositiveButton(R.string.eula_accept,
                new EulaAcceptListener(preferences, activity));
            dialogBuilder.setNegativeButton(R.string.eula_refuse,
                new EulaRefuseListener(activity));
            dialogBuilder.setOnCancelListener(
                new EulaCancelListener(activity));
            dialogBuilder.setMessage(readEulaText(activity));
            dialogBuilder.create().show();

            return false;
        } else {
            return true;
        }
    }

    /**
     * Each line gets a trailing newline, the last one included; an IOException yields an empty
     * message, and the reader is closed in finally on both paths.
     */
    private static CharSequence readEulaText(Activity activity)
    {
        // Read the EULA text from file in assets.
        BufferedReader in = null;
        String line;
        final StringBuilder builder;
        
        try {
            in = new BufferedReader(new InputStreamReader(
                activity.getAssets().open("EULA")));
            builder = new StringBuilder();

            while ((line = in.readLine()) != null) {
                builder.append(line).append('\n');
            }

            return builder;
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Close errors are ignored so they cannot replace the text already returned.
     */
    private static void closeQuietly(Closeable closeable)
    {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Ignore.
        }
    }
}
