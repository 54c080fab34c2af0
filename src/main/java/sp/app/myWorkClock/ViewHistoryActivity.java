package sp.app.myWorkClock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sp.app.myWorkClock.calendar.CalendarHelper;
import sp.app.utils.ShareUtils;
import sp.app.utils.UiUtils;

/**
 * Lists finished work records for the selected job and supports editing, deleting, bulk actions
 * and exporting them.
 */
public class ViewHistoryActivity extends Activity
{
    private View jobsLayout;
    Spinner jobSpinner;
    private SharedPreferences preferences;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.view_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean callHandled = false;

        switch (item.getItemId())
        {
        case R.id.settings:
            // The request codes (2 here, 1 for records) are not inspected. onActivityResult
            // refreshes the list for every result.
            startActivityForResult(new Intent(this, PreferencesActivity.class), 2);
            callHandled = true;
            break;
        case R.id.send_csv:
            sendReport(true, ".csv");
            callHandled = true;
            break;
        case R.id.send_html:
            sendReport(false, ".html");
            callHandled = true;
            break;
        case R.id.add_record:
            // Add a new timeclock entry
            startActivityForResult(new Intent(this, EditWorkTimeActivity.class), 1);
            callHandled = true;
            break;
        case R.id.bulk_income_recalc:
            // Recalculate income on a range of dates
            int jobId = ((Project) jobSpinner.getSelectedItem()).getProjectId();
            showRangeDialog(R.string.bulk_income_recalc, new RecalculateIncomeTask(this, jobId));
            callHandled = true;
            break;
        // Asks for confirmation only. No date range is requested in this branch.
        case R.id.bulk_delete:
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

            alertBuilder.setCancelable(true);
            alertBuilder.setTitle(R.string.bulk_delete);
            alertBuilder.setMessage(R.string.are_you_sure_you_want_to_delete_items);
            alertBuilder.setNegativeButton(R.string.cancel, new BulkDeleteCancelListener(this));
            alertBuilder.setPositiveButton(R.string.ok, new BulkDeleteConfirmListener(this));
            alertBuilder.show();
            callHandled = true;
            break;
        case R.id.open_calendar:
            CalendarHelper.openTime(this);
            callHandled = true;
            break;
        }

        // Stays false for unrecognised items, leaving them to default menu handling.
        return callHandled;
    }

    /**
     * Ask for a date range and delete the records of the selected job within it
     * @param activity The activity to show the dialog box on
     */
    static void startBulkDelete(ViewHistoryActivity activity)
    {
        // Reads the job at the moment the dialog opens; a later spinner change does not affect the
        // task.
        int jobId = ((Project) activity.jobSpinner.getSelectedItem()).getProjectId();
        activity.showRangeDialog(R.string.bulk_delete, new DeleteWorkTimesTask(activity, jobId));
    }

    /**
     * Create a date range dialog box and draw the layout on it
     * @param title The title string resource to use for the dialog box
     * @param task The task to execute once OK is selected
     */
    private void showRangeDialog(int title, AsyncTask task)
    {
        AlertDialog.Builder alertBuilder;
        LayoutInflater inflater;
        View convertView;

        alertBuilder = new AlertDialog.Builder(this);
        inflater = LayoutInflater.from(this);
        // Inflated without a parent because the dialog supplies its own container when setView is
        // applied.
        convertView = inflater.inflate(R.layout.time_range_view, null);

        // Draw the dialog box
        alertBuilder.setView(convertView);

        // Set the title and dismiss button
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle(title);
        // The task runs only from the OK listener, which receives the inflated range view along
        // with it.
        alertBuilder.setNegativeButton(R.string.cancel, new CloseDialogListener(this));

        // Set the action to take when the user selects "OK"
        alertBuilder.setPositiveButton(R.string.ok, new DateRangeDialogListener(this, convertView, task));

        // Display the dialog box
        alertBuilder.show();
    }

    /**
     * Runs for any request code or result, including a cancelled edit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // List may have updated - refresh data
        refreshList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_history);

        // Get the shared preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Get the Jobs spinner
        jobsLayout = findViewById(R.id.jobsLayout);
        jobSpinner = (Spinner) findViewById(R.id.spinnerJob);
        // Attached before the spinner is loaded, so the initial population also reaches this
        // listener.
        jobSpinner.setOnItemSelectedListener(new HistoryJobSelectedListener(this));

        // Load the jobs into the spinner
        UiUtils.loadJobSpinner(preferences, jobSpinner, true, false);

        // Add a click handler to allow updating the list
        ListView listView = (ListView) findViewById(R.id.recentRecords);
        listView.setOnItemClickListener(new HistoryItemClickListener(this));
    }

    /**
     * The list is rebuilt every time the screen returns to the foreground. This picks up
     * preference changes such as multiple-jobs mode.
     */
    @Override
    protected void onResume()
    {
        // Call the base onResume
        super.onResume();

        // Display all the entries currently in the database
        refreshList();
    }

    /**
     * Show a menu for the WorkTime record
     * @param workTime The record to use
     */
    protected final void showRecordMenu(WorkTime workTime)
    {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this);

        ArrayList<String> items = new ArrayList<String>();

        // Add the items that the user can perform on the record
        items.add(getString(R.string.edit));
        // WorkTimeActionListener receives this same list, so the labels and their order are shared
        // with it.
        items.add(getString(R.string.delete));

        ArrayAdapter<String> adapterItems =
            new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);

        // Set the item selection handler
        builder.setAdapter(adapterItems, new WorkTimeActionListener(this, items, workTime));
        builder.setCancelable(true);
        // A null listener still closes the dialog when Cancel is pressed.
        builder.setNegativeButton(R.string.cancel, null);

        builder.show();

        return;
    }

    /**
     * Open the edit screen for a record
     * @param activity The activity to start the edit screen from
     * @param workTime The record to edit
     */
    static void editRecord(ViewHistoryActivity activity, WorkTime workTime)
    {
        Intent intent = new Intent(activity, EditWorkTimeActivity.class);
        // The record id is passed under this key. The add-record menu item opens the same screen
        // without it.
        intent.putExtra("EXTRA_PUNCH_ID", workTime.getRecordId());
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Ask the user to confirm deleting a record
     * @param activity The activity to show the dialog box on
     * @param workTime The record to delete
     */
    static void confirmDeleteRecord(ViewHistoryActivity activity, WorkTime workTime)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.delete));
        builder.setMessage(activity.getString(R.string.are_you_sure_you_want_to_delete_item));
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.delete, new DeleteWorkTimeListener(activity, workTime));
        builder.show();
    }

    /**
     * Refresh the list with current information
     */
    final void refreshList()
    {
        WorkDatabase workDatabase;
        WorkTime workTime;
        ArrayList<WorkTime> workTimes;
        int i;
        boolean isTaskDescriptionEnabled;
        boolean isMultiJobModeEnabled;
        Map<String, Object> item;
        List<Map<String, Object>> list;
        SimpleAdapter listItemAdapter;
        String title;
        String caption;
        String description;

        isTaskDescriptionEnabled =
            preferences.getBoolean(getString(R.string.pref_enable_task_description_key), false);

        isMultiJobModeEnabled = preferences.getBoolean(getString(R.string.pref_multiple_jobs_key), false);
        // Visibility is applied on each refresh rather than once in onCreate, so it follows the
        // current preference.
        if (isMultiJobModeEnabled == false)
        {
            // Hide the jobs spinner
            jobsLayout.setVisibility(View.GONE);
        }
        else
        {
            // Display the jobs spinner
            jobsLayout.setVisibility(View.VISIBLE);
        }

        workDatabase = new WorkDatabase(this);

        // Closed in finally, so the database is released even if the query throws.
        try
        {
            // Retrieve the list of work times from the database
            workTimes = workDatabase.getAllWorkTimes();
        }
        finally
        {
            workDatabase.closeDatabase();
        }

        Project selectedProject = (Project) jobSpinner.getSelectedItem();
        // -1 stands for "All jobs". The filter below then keeps every job.
        long selectedJob = selectedProject.getProjectId();

        // Walks backwards so that remove(i) does not skip entries. Running entries are dropped in
        // every mode.
        for (i = workTimes.size() - 1; i >= 0; i--)
        {
            if (workTimes.get(i).isRunning() == true)
            {
                // Don't display currently-running items in the table
                workTimes.remove(i);
            }
            else if (isMultiJobModeEnabled == true && workTimes.get(i).getJobId() != selectedJob && selectedJob != -1)
            {
                // The selected job ID doesn't match the currently selected job
                // Don't display this item in the list
                workTimes.remove(i);
            }
        }

        list = new LinkedList<Map<String, Object>>();

        // Enumerate the list of results
        for (i = 0; i < workTimes.size(); i++)
        {
            workTime = workTimes.get(i);

            item = new HashMap<String, Object>();

            // The title shows the start date and time, but only the time of the end.
            title =
                String.format("%s - %s", PunchClockActivity.activeDateTimeFormat.format(workTime.getStartTime()),
                    PunchClockActivity.activeTimeFormat.format(workTime.getEndTime()));

            caption =
                String.format(getString(R.string.list_item_caption_format),
                    PunchClockActivity.formatDuration(this, workTime.getStartTime(), workTime.getEndTime()),
                    PunchClockActivity.decimalFormat.format(workTime.getIncome()));

            description = String.format("%s: %s", getString(R.string.description), workTime.getDescription());

            // Build the list item for use in the list
            item.put("ITEM_TITLE", title);
            item.put("ITEM_CAPTION", caption);
            item.put("ITEM_DESCRIPTION", description);

            // Save the object reference for user actions
            item.put("ITEM_DATA", workTime);

            list.add(item);
        }

        int resourceId = R.layout.history_list_item;
        if (isTaskDescriptionEnabled == true)
        {
            // Use the description view if task descriptions are enabled
            resourceId = R.layout.history_list_item_description;
        }

        // Keys and view ids pair by position. ITEM_DATA has no view and is only carried in the map
        // for click handling.
        listItemAdapter =
            new SimpleAdapter(this, list, resourceId, new String[] { "ITEM_TITLE", "ITEM_CAPTION",
                "ITEM_DESCRIPTION" }, new int[] { R.id.item_title, R.id.item_caption, R.id.item_description });

        // Set the data source for the list items
        ListView listView = (ListView) findViewById(R.id.recentRecords);
        listView.setAdapter(listItemAdapter);
    }

    /**
     * Build an HTML or CSV report
     * @param csv true to generate a CSV report; false to generate an HTML report
     * @return The report as a string
     */
    private String buildReport(boolean csv)
    {
        ArrayList<WorkTime> records;
        WorkDatabase workDatabase;
        SparseArray<Project> projectsList;
        boolean isMultiJobModeEnabled;
        long selectedJob;
        int i;

        // Get the data that we'll use to build the output
        workDatabase = new WorkDatabase(this);

        try
        {
            // Both reads share one open database, which is closed once after them.
            records = workDatabase.getAllWorkTimes();

            // Get the list of projects so we can name them
            projectsList = workDatabase.getProjectsById();
        }
        finally
        {
            workDatabase.closeDatabase();
        }

        isMultiJobModeEnabled = preferences.getBoolean(getString(R.string.pref_multiple_jobs_key), false);
        selectedJob = ((Project) jobSpinner.getSelectedItem()).getProjectId();

        // Same filter as refreshList, so the export matches the records shown in the list.
        for (i = records.size() - 1; i >= 0; i--)
        {
            if (records.get(i).isRunning() == true)
            {
                // Don't display currently-running items in the table
                records.remove(i);
            }
            else if (isMultiJobModeEnabled == true && records.get(i).getJobId() != selectedJob && selectedJob != -1)
            {
                // The selected job ID doesn't match the currently selected job
                // Don't display this item in the list
                records.remove(i);
            }
        }

        // projectsList lets the output name each record's job by id.
        return (csv) ? WorkTime.toCsv(this, records, projectsList) : WorkTime.toHtml(this, records, projectsList);
    }

    /**
     * Send the report as a file
     * @param csv If true, generate a CSV file; otherwise, generate an HTML table
     * @param fileExtension The file extension that will be used
     */
    private void sendReport(final boolean csv, final String fileExtension)
    {
        String report;

        // Send the data
        report = buildReport(csv);

        ShareUtils.exportCsv(
            this,
            ShareUtils.toEmailArray(preferences.getString(getString(R.string.pref_default_email_recipient_key), "")),
            report, fileExtension);
    }
}
