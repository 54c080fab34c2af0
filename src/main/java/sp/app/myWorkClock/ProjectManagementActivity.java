/*
 * Edits one job's settings: name, active flag, day, week and month boundaries, shift offsets, pay
 * period, wage with two overtime tiers, the sync calendar and rounding. onCreate loads the job by
 * id, or makes a default one, and fills every field and spinner from it. saveProject copies all
 * fields back into that same Project object. It refuses an empty name, and any change that would
 * leave no active job, and then inserts or updates. newProject decides between insert and update,
 * and which id the active-job check leaves out.
 */
package sp.app.myWorkClock;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;

import sp.app.myWorkClock.calendar.CalendarHelper;
import sp.app.myWorkClock.calendar.CalendarInfo;
import sp.app.utils.TimeFrames;
import sp.app.utils.UiUtils;

/**
 * The settings of one job: the one whose id comes in the "EXTRA_PROJECT_ID" extra, or a new job
 * without it.
 */
public class ProjectManagementActivity extends Activity
{
    EditText nameEdit;
    private CheckBox activeCheck;
    private EditText dayStartHourEdit;
    private Spinner firstDayOfWeekSpinner;
    private EditText firstDayOfMonthEdit;
    private CheckBox biWeekShiftCheck;
    private Spinner fourWeekShiftSpinner;
    private Spinner payPeriodSpinner;
    private EditText hourlyWageEdit;
    private EditText overtime1MinutesEdit;
    private EditText overtime1RateEdit;
    private EditText overtime2MinutesEdit;
    private EditText overtime2RateEdit;
    private Spinner calendarSpinner;
    private Spinner roundingModeSpinner;
    private EditText roundingMinutesEdit;
    private Project project;
    private boolean newProject;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_management);

        nameEdit = (EditText) findViewById(R.id.nameEdit);
        activeCheck = (CheckBox) findViewById(R.id.activeCheck);
        dayStartHourEdit = (EditText) findViewById(R.id.dayStartHourEdit);
        firstDayOfWeekSpinner = (Spinner) findViewById(R.id.firstDayOfWeekSpinner);
        firstDayOfMonthEdit = (EditText) findViewById(R.id.firstDayOfMonthEdit);
        biWeekShiftCheck = (CheckBox) findViewById(R.id.biWeekShiftCheck);
        fourWeekShiftSpinner = (Spinner) findViewById(R.id.fourWeekShiftSpinner);
        payPeriodSpinner = (Spinner) findViewById(R.id.payPeriodSpinner);
        hourlyWageEdit = (EditText) findViewById(R.id.hourlyWageEdit);
        overtime1MinutesEdit = (EditText) findViewById(R.id.overtime1MinutesEdit);
        overtime1RateEdit = (EditText) findViewById(R.id.overtime1RateEdit);
        overtime2MinutesEdit = (EditText) findViewById(R.id.overtime2MinutesEdit);
        overtime2RateEdit = (EditText) findViewById(R.id.overtime2RateEdit);
        calendarSpinner = (Spinner) findViewById(R.id.calendarSpinner);
        roundingModeSpinner = (Spinner) findViewById(R.id.roundingModeSpinner);
        roundingMinutesEdit = (EditText) findViewById(R.id.roundingMinutesEdit);

        // As on the main screen, the keyboard comes up once the field is touched.
        nameEdit.setInputType(InputType.TYPE_NULL);
        nameEdit.setOnTouchListener(new InputTypeTouchListener(this));

        int projectId = getIntent().getIntExtra("EXTRA_PROJECT_ID", -1);
        // Only non-negative ids are looked up, so id 0 is a real job, while the missing-extra
        // value of -1 skips the database.
        if (projectId >= 0)
        {
            WorkDatabase database = new WorkDatabase(this);
            try
            {
                project = database.getProject(projectId);
            }
            finally
            {
                database.closeDatabase();
            }
        }
        // A lookup that finds nothing also falls back to a new default job, so saving then inserts
        // instead of updating.
        newProject = (project == null);
        if (newProject)
        {
            project = Project.createDefault();
        }

        // The first calendar choice is none; the others are the device's calendars.
        ArrayList<CalendarInfo> calendars = new ArrayList<CalendarInfo>();
        // The none entry carries a null id, so a job without a sync calendar matches it in the
        // loop below.
        calendars.add(new CalendarInfo(null, getString(R.string.none)));
        calendars.addAll(CalendarHelper.listCalendars(this));
        ArrayAdapter<CalendarInfo> calendarAdapter =
            new ArrayAdapter<CalendarInfo>(this, android.R.layout.simple_spinner_item, calendars);
        calendarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        calendarSpinner.setAdapter(calendarAdapter);
        for (int i = 0; i < calendars.size(); i++)
        {
            String id = calendars.get(i).getId();
            // A null id matches only a job with no calendar, and a non-null id matches by equals.
            // The loop does not stop at a match, so with repeated ids the last one is selected.
            if (id == null ? project.getSyncCalendarId() == null : id.equals(project.getSyncCalendarId()))
            {
                calendarSpinner.setSelection(i);
            }
        }

        UiUtils.fillFromArray(payPeriodSpinner, R.array.timeFrames);
        // Needs the spinner filled from the timeFrames array on the line before.
        TimeFrames.selectFrame(project.getPayPeriod(), payPeriodSpinner);

        // Numbers that may have fractions use the app's shared decimal format, while whole-number
        // fields use Integer.toString.
        NumberFormat format = PunchClockActivity.decimalFormat;
        nameEdit.setText(project.getName());
        activeCheck.setChecked(project.getActive());
        dayStartHourEdit.setText(Integer.toString(project.getFirstHourOfDay()));
        // Calendar.DAY_OF_WEEK counts from Sunday as 1.
        firstDayOfWeekSpinner.setSelection(project.getFirstDayOfWeek() - 1);
        firstDayOfMonthEdit.setText(Integer.toString(project.getFirstDayOfMonth()));
        biWeekShiftCheck.setChecked(project.getBiWeekShift());
        // The four-week shift and, below, the rounding mode are stored as spinner positions and
        // read back with getSelectedItemPosition.
        fourWeekShiftSpinner.setSelection(project.getFourWeekShift());
        hourlyWageEdit.setText(format.format(project.getHourlyRate()));
        overtime1MinutesEdit.setText(format.format(project.getOvertime1Minutes()));
        overtime1RateEdit.setText(format.format(project.getOvertime1Rate()));
        overtime2MinutesEdit.setText(format.format(project.getOvertime2Minutes()));
        overtime2RateEdit.setText(format.format(project.getOvertime2Rate()));
        roundingModeSpinner.setSelection(project.getRoundingMode());
        roundingMinutesEdit.setText(Integer.toString(project.getRoundMinutes()));

        findViewById(R.id.buttonSave).setOnClickListener(new ProjectManagementSaveListener(this));
        findViewById(R.id.buttonCancel).setOnClickListener(new ProjectManagementCancelListener(this));
    }

    /**
     * Stores the job as the screen shows it. A job without a name is refused with a message, and
     * so is turning off the last active job.
     */
    final boolean saveProject()
    {
        // Trimmed, so a name made only of spaces counts as empty.
        String name = nameEdit.getText().toString().trim();
        if (name.length() == 0)
        {
            Toast.makeText(this, getString(R.string.job_name_empty), Toast.LENGTH_LONG).show();
            // Returns before any field is copied, so the Project object is unchanged.
            return false;
        }

        // Fields are copied before the active-job check, so a refused save still leaves the
        // in-memory Project changed while the database keeps the old values.
        project.setName(name);
        project.setActive(activeCheck.isChecked());
        // The cast drops any fraction. For example, 7.9 gives 7.
        project.setFirstHourOfDay((int) UiUtils.readNumber(dayStartHourEdit));
        project.setFirstDayOfWeek(firstDayOfWeekSpinner.getSelectedItemPosition() + 1);
        project.setFirstDayOfMonth((int) UiUtils.readNumber(firstDayOfMonthEdit));
        project.setBiWeekShift(biWeekShiftCheck.isChecked());
        project.setFourWeekShift(fourWeekShiftSpinner.getSelectedItemPosition());
        project.setPayPeriod(TimeFrames.getSelectedFrame(payPeriodSpinner));
        project.setHourlyRate(UiUtils.readNumber(hourlyWageEdit));
        project.setOvertime1Minutes(UiUtils.readNumber(overtime1MinutesEdit));
        project.setOvertime1Rate(UiUtils.readNumber(overtime1RateEdit));
        project.setOvertime2Minutes(UiUtils.readNumber(overtime2MinutesEdit));
        project.setOvertime2Rate(UiUtils.readNumber(overtime2RateEdit));
        // Choosing the none entry stores a null calendar id.
        project.setSyncCalendarId(((CalendarInfo) calendarSpinner.getSelectedItem()).getId());
        project.setRoundingMode(roundingModeSpinner.getSelectedItemPosition());
        project.setRoundMinutes((int) UiUtils.readNumber(roundingMinutesEdit));

        WorkDatabase database = new WorkDatabase(this);
        try
        {
            // A new job has no id yet, so every stored job counts as another one.
            if (!project.getActive()
                && !ProjectsManagementActivity.otherActiveProjectExists(database, newProject ? -1 : project.getProjectId()))
            {
                UiUtils.showNoProjectError(this);
                // Returns from inside try, and finally still closes the database.
                return false;
            }
            if (newProject)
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
        return true;
    }
}
