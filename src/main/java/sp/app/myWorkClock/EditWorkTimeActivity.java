/*
 * Edits one finished work record, meaning its start, end, job, description and income, and stores
 * it. onCreate loads the record named by the extra, or sets up a new one, and fills the fields.
 * The start and end Dates are kept as the tags of the two date buttons. refreshDateTimeButtons
 * redraws those buttons from the tags. recalculate and savePunch each rebuild a WorkTime from what
 * the screen shows, through readWorkTime. Save inserts when no record was loaded and updates
 * otherwise.
 */
package sp.app.myWorkClock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import sp.app.utils.UiUtils;

/**
 * Adds a finished record, or edits the one whose id comes in the "EXTRA_PUNCH_ID" extra.
 */
public class EditWorkTimeActivity extends Activity
{
    EditText descriptionEdit;
    Button startDateButton;
    Button startTimeButton;
    Button endDateButton;
    Button endTimeButton;
    SharedPreferences preferences;
    /**
     * On for a new record. An edited record keeps its stored income until Recalculate is pressed.
     */
    boolean autoRecalculate;
    private Spinner jobSpinner;
    private EditText incomeEdit;
    /**
     * The record being edited, or null for a new one.
     */
    private WorkTime workTime;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_work_time);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        startDateButton = (Button) findViewById(R.id.buttonStartDate);
        startTimeButton = (Button) findViewById(R.id.buttonStartTime);
        endDateButton = (Button) findViewById(R.id.buttonEndDate);
        endTimeButton = (Button) findViewById(R.id.buttonEndTime);
        descriptionEdit = (EditText) findViewById(R.id.description);
        incomeEdit = (EditText) findViewById(R.id.income);
        jobSpinner = (Spinner) findViewById(R.id.spinnerJob);

        // The spinner is filled before the job lookup, so that selecting the job by id further
        // down finds its entry.
        UiUtils.loadJobSpinner(preferences, jobSpinner, false, false);

        WorkDatabase database = new WorkDatabase(this);
        int jobId;
        try
        {
            // A missing extra gives -1. When the lookup yields null, the screen works on a new
            // record, and its job comes from findDefaultJobId.
            workTime = database.getWorkTimeById(getIntent().getIntExtra("EXTRA_PUNCH_ID", -1));
            jobId = (workTime != null) ? workTime.getJobId() : WorkTime.findDefaultJobId(this, database);
        }
        finally
        {
            // Closed in finally, so a failing lookup still closes the database.
            database.closeDatabase();
        }
        UiUtils.selectById(jobSpinner, jobId);

        // The date buttons carry the start and end as their tags.
        if (workTime != null)
        {
            startDateButton.setTag(workTime.getStartTime());
            endDateButton.setTag(workTime.getEndTime());
            descriptionEdit.setText(workTime.getDescription());
            incomeEdit.setText(PunchClockActivity.decimalFormat.format(workTime.getIncome()));
            autoRecalculate = false;
        }
        else
        {
            // Seconds and milliseconds are cleared so a new record sits on a whole minute. For
            // example, 9:41:37.250 becomes 9:41:00.000. Start and end get the same instant, so a
            // new record begins with zero length.
            Calendar now = Calendar.getInstance();
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            startDateButton.setTag(now.getTime());
            endDateButton.setTag(now.getTime());
            incomeEdit.setText(PunchClockActivity.decimalFormat.format(0));
            autoRecalculate = true;
        }
        // This runs after both branches have set the tags, since it reads them.
        refreshDateTimeButtons();

        // The job and description rows are hidden unless their preference is on, which defaults to
        // off. The browse button shows unless its preference is turned off.
        boolean multipleJobs = preferences.getBoolean(getString(R.string.pref_multiple_jobs_key), false);
        findViewById(R.id.jobsLayout).setVisibility(multipleJobs ? View.VISIBLE : View.GONE);
        boolean showDescription = preferences.getBoolean(getString(R.string.pref_enable_task_description_key), false);
        findViewById(R.id.descriptionLayout).setVisibility(showDescription ? View.VISIBLE : View.GONE);
        Button browseButton = (Button) findViewById(R.id.buttonDescriptionBrowse);
        boolean showBrowse = preferences.getBoolean(getString(R.string.pref_enable_task_description_selection_key), true);
        browseButton.setVisibility(showBrowse ? View.VISIBLE : View.GONE);

        startDateButton.setOnClickListener(new DateClickListener(this));
        endDateButton.setOnClickListener(new DateClickListener(this));
        startTimeButton.setOnClickListener(new TimeClickListener(this));
        endTimeButton.setOnClickListener(new TimeClickListener(this));
        // While autoRecalculate is on, each job pick reported here recomputes the displayed
        // income.
        jobSpinner.setOnItemSelectedListener(new EditWorkTimeJobSelectedListener(this));
        browseButton.setOnClickListener(new EditWorkTimeBrowseClickListener(this));
        findViewById(R.id.buttonSave).setOnClickListener(new EditWorkTimeSaveClickListener(this));
        findViewById(R.id.buttonCancel).setOnClickListener(new EditWorkTimeCancelClickListener(this));
        findViewById(R.id.buttonRecalculate).setOnClickListener(new EditWorkTimeRecalcClickListener(this));
    }

    /**
     * Shows the start and end tags in the app's date and active time formats.
     */
    final void refreshDateTimeButtons()
    {
        Date start = (Date) startDateButton.getTag();
        Date end = (Date) endDateButton.getTag();
        startDateButton.setText(PunchClockActivity.dateFormat.format(start));
        startTimeButton.setText(PunchClockActivity.activeTimeFormat.format(start));
        endDateButton.setText(PunchClockActivity.dateFormat.format(end));
        endTimeButton.setText(PunchClockActivity.activeTimeFormat.format(end));
    }

    /**
     * Shows the income of the record as edited, from its job's pay rules.
     */
    static void recalculate(EditWorkTimeActivity activity)
    {
        // The record is rebuilt from the screen, so unsaved edits to times and job count. The
        // result is shown only, and nothing is stored until Save.
        WorkTime edited = activity.readWorkTime();
        WorkTime.updateIncome(activity, edited);
        activity.incomeEdit.setText(PunchClockActivity.decimalFormat.format(edited.getIncome()));
    }

    /**
     * Stores the record; an end before the start is refused with a message.
     */
    final boolean savePunch()
    {
        WorkTime edited = readWorkTime();
        // Only a strictly earlier end is refused. An end equal to the start passes, so a
        // zero-length record can be stored.
        if (edited.getEndTime().before(edited.getStartTime()))
        {
            Toast.makeText(this, getString(R.string.end_before_start), Toast.LENGTH_LONG).show();
            return false;
        }

        WorkDatabase database = new WorkDatabase(this);
        try
        {
            // A record that was loaded gives its id to edited through readWorkTime, so the update
            // is made with that id.
            if (workTime == null)
            {
                database.insertWorkTime(edited);
            }
            else
            {
                database.updateWorkTime(edited);
            }
        }
        finally
        {
            database.closeDatabase();
        }
        return true;
    }

    /**
     * The record as the screen shows it, closed.
     */
    private WorkTime readWorkTime()
    {
        // A new record uses id 0.
        int recordId = (workTime != null) ? workTime.getRecordId() : 0;
        Project project = (Project) jobSpinner.getSelectedItem();
        // Income is read back from the field, so what is saved is the displayed value, whether
        // recalculated or typed.
        return new WorkTime(recordId, (Date) startDateButton.getTag(), (Date) endDateButton.getTag(),
            descriptionEdit.getText().toString(), project.getProjectId(),
            UiUtils.readNumber(incomeEdit), false);
    }
}
