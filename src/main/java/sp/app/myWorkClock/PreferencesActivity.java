package sp.app.myWorkClock;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import java.util.ArrayList;

/**
 * The settings screen. Keys that the app writes itself (last selected job, report time frame,
 * lunch break length, last backup time) are not shown here.
 */
public class PreferencesActivity extends PreferenceActivity {
    /**
     * The hourly wage of a new job.
     */
    public static final double DEFAULT_HOURLY_WAGE = 10.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // The default job is one of the active jobs, stored as its id in text; "-1" means none.
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> ids = new ArrayList<String>();
        names.add(getString(R.string.none));
        ids.add("-1");
        final WorkDatabase database = new WorkDatabase(this);
        try {
            for (Object obj : database.getProjects()) {
                Project project = (Project) obj;
                if (project.getActive()) {
                    names.add(project.getName());
                    ids.add(Integer.toString(project.getProjectId()));
                }
            }
        } finally {
            database.closeDatabase();
        }
        ListPreference defaultJob = (ListPreference) findPreference(getString(R.string.pref_default_job_key));
        defaultJob.setEntries(names.toArray(new String[0]));
        defaultJob.setEntryValues(ids.toArray(new String[0]));
    }
}
