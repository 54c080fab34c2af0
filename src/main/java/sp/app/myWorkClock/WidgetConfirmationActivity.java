/*
 * Asks the user to confirm a punch in or punch out. It reads the open work entry, offers punch-in
 * when there is none and punch-out otherwise, and names the job in the message only when the
 * multiple-jobs preference is on. The database is closed before the dialog is shown, and the
 * button listeners receive this activity.
 */
package sp.app.myWorkClock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class WidgetConfirmationActivity extends Activity {
    /**
     * Null when no entry is open, which selects the punch-in dialog.
     */
    WorkTime workTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false, which leaves project null and the job name out of the message.
        final boolean multiProject = sharedPreferences.getBoolean(getString(R.string.pref_multiple_jobs_key), false);
        Project project = null;
        final WorkDatabase database = new WorkDatabase(this);
        try {
            workTime = database.getOpenWorkTime();
            if (multiProject) {
                if (workTime != null) {
                    project = database.getProject(workTime.getJobId());
                } else {
                    // With no open entry, the job shown is the one WorkTime.findDefaultJobId picks
                    // for a new punch.
                    int jobId = WorkTime.findDefaultJobId(this, database);
                    project = database.getProject(jobId);
                }
            }
        } finally {
            database.closeDatabase();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirmation);
        int buttonText;
        if (workTime == null) {
            StringBuilder message = new StringBuilder();
            message.append(getString(R.string.are_you_sure_you_want_to_punch_in));
            if (project != null) {
                // Appends " (<job label>: <project name>)" to the question.
                message.append(String.format(" (%s: %s)", getString(R.string.job), project.getName()));
            }
            builder.setMessage(message.toString());
            buttonText = R.string.punch_in;
        } else {
            StringBuilder message = new StringBuilder();
            message.append(getString(R.string.are_you_sure_you_want_to_punch_out));
            if (project != null) {
                message.append(String.format(" (%s: %s)", getString(R.string.job), project.getName()));
            }
            builder.setMessage(message.toString());
            buttonText = R.string.punch_out;
        }
        // Cancel and confirm are handled by separate listener classes that get this activity.
        builder.setNegativeButton(R.string.cancel, new WidgetConfirmationDismissListener(this));
        builder.setPositiveButton(buttonText, new WidgetConfirmListener(this));

        builder.show();
    }
}
