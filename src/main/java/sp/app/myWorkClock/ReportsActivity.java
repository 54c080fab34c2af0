package sp.app.myWorkClock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sp.app.utils.ShareUtils;
import sp.app.utils.TimeFrame;
import sp.app.utils.TimeFrames;
import sp.app.utils.UiUtils;

/**
 * Master Class for the Reports Activity
 *
 */
public class ReportsActivity extends Activity
{
    /**
     * Shown only when the multiple-jobs preference is on; onCreate hides it otherwise.
     */
    private View jobsLayout;
    private Spinner jobSpinner;
    SharedPreferences preferences;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.reports, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The boolean picks the format and the extension names the file. The two must agree, since
        // sendReport does not check one against the other.
        switch (item.getItemId())
        {
        case R.id.send_csv:
            sendReport(true, ".csv");
            return true;
        case R.id.send_html:
            sendReport(false, ".html");
            return true;
        default:
            // Returning false lets the platform continue its normal handling of menu items not
            // listed here.
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // requestCode and resultCode are ignored. Returning from any started activity, even after
        // a cancel, reloads the table.
        refreshTable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports);

        // Get the shared preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        jobsLayout = findViewById(R.id.jobsLayout);

        // Get the Jobs spinner
        jobSpinner = (Spinner) findViewById(R.id.spinnerJob);
        // Add a listener to refresh the report when the job is changed
        jobSpinner.setOnItemSelectedListener(new ReportUpdateListener(this));

        // Load the jobs into the spinner
        if (preferences.getBoolean(getString(R.string.pref_multiple_jobs_key), false) == true)
        {
            // The two flags differ between the modes. With multiple jobs off, the spinner holds
            // the default job, so later code always has a selected item to read.
            UiUtils.loadJobSpinner(preferences, jobSpinner, true, false);
            jobsLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            // If multiple jobs are disabled, don't let the user select job - give them the default job
            UiUtils.loadJobSpinner(preferences, jobSpinner, false, true);
            jobsLayout.setVisibility(View.GONE);
        }

        Spinner spinnerTimeFrame;
        spinnerTimeFrame = (Spinner) findViewById(R.id.spinnerSelectTimeFrame);
        ArrayAdapter<CharSequence> adapter =
            ArrayAdapter.createFromResource(this, R.array.timeFrames, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTimeFrame.setAdapter(adapter);
        // The listener is attached before the saved selection is applied, so a restored time frame
        // goes through the same path as a user pick.
        spinnerTimeFrame.setOnItemSelectedListener(new TimeFrameSelectedListener(this));

        // Index of the last chosen time frame. An index outside the adapter's range is ignored,
        // and the spinner stays on its default first entry.
        int selectedIndex =
            preferences.getInt(getString(R.string.pref_last_selected_report_time_frame), 0);
        if (selectedIndex >= 0 && selectedIndex < spinnerTimeFrame.getCount())
        {
            spinnerTimeFrame.setSelection(selectedIndex);
        }
    }

    /**
     * Send the report as a file
     * @param csv If true, generate a CSV file; otherwise, generate an HTML table
     * @param fileExtension The file extension that will be used
     */
    private void sendReport(final boolean csv, final String fileExtension)
    {
        Project selectedProject;
        ArrayList<Project> projectList;
        ArrayList<ReportSummary> records;
        String report;

        // Get the selected job
        selectedProject = (Project) jobSpinner.getSelectedItem();

        boolean multipleJobs = preferences.getBoolean(getString(R.string.pref_multiple_jobs_key), false);

        // Stays empty unless "All jobs" (id -1) is selected. An empty list means the report has no
        // per-job breakdown columns.
        projectList = new ArrayList<Project>();

        // If the user selected "All jobs..."
        if (multipleJobs == true && selectedProject.getProjectId() == -1)
        {
            // Build a list of all the jobs (excluding the "All Jobs..." job)
            for (int i = 1; i < jobSpinner.getCount(); i++)
            {
                projectList.add((Project) jobSpinner.getItemAtPosition(i));
            }
        }
        // The time frame comes from the time-frame spinner inside loadRecords, not from a
        // parameter.
        records = loadRecords(multipleJobs, selectedProject);

        report =
            (csv) ? buildCsvReport(this, records, projectList) : buildHtmlReport(this, records, projectList);

        // Both formats go through exportCsv. With no recipient preference saved, an empty string
        // is passed to toEmailArray.
        ShareUtils.exportCsv(
            this,
            ShareUtils.toEmailArray(preferences.getString(getString(R.string.pref_default_email_recipient_key), "")),
            report, fileExtension);
    }

    /**
     * Generate the report table
     */
    final void refreshTable()
    {
        boolean multipleJobs;
        ArrayList<Project> projectList;
        Project selectedProject;
        ArrayList<ReportSummary> records;

        int orientation;
        TableLayout layout;

        // Breakdown columns appear on screen only in landscape. The exported report adds them for
        // "All jobs" in either orientation.
        orientation = getResources().getConfiguration().orientation;

        // If we're in landscape mode, add the individual job columns to the output
        layout = (TableLayout) findViewById(R.id.tableOutput);

        selectedProject = (Project) jobSpinner.getSelectedItem();
        multipleJobs = preferences.getBoolean(getString(R.string.pref_multiple_jobs_key), false);

        // If the user selected "All jobs..." and they're in landscape mode
        projectList = new ArrayList<Project>();
        if (multipleJobs == true && selectedProject.getProjectId() == -1 &&
            orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Build a list of all the jobs (excluding the "All Jobs..." job)
            for (int i = 1; i < jobSpinner.getCount(); i++)
            {
                projectList.add((Project) jobSpinner.getItemAtPosition(i));
            }
        }
        records = loadRecords(multipleJobs, selectedProject);
        fillTable(layout, records, projectList);
    }

    /**
     * Load records from the database and run it through a summary
     */
    private ArrayList<ReportSummary> loadRecords(boolean useJobs, Project selectedProject)
    {
        TimeFrame timeFrame;
        Spinner spinnerTimeFrame;
        spinnerTimeFrame = (Spinner) findViewById(R.id.spinnerSelectTimeFrame);

        timeFrame = TimeFrames.getSelectedFrame(spinnerTimeFrame);

        return loadRecordsForFrame(timeFrame, useJobs, selectedProject);
    }

    /**
     * Groups work times into consecutive time-frame summaries. Entries are grouped in list order,
     * and a new summary starts whenever an entry falls outside the current one's range. A frame
     * therefore appears only once when its entries are contiguous in the list from
     * getAllWorkTimes. An empty list gives an empty result.
     */
    private ArrayList<ReportSummary> loadRecordsForFrame(TimeFrame timeFrame, boolean isMultiJobEnabled, Project selectedProject)
    {
        WorkDatabase workDatabase;
        ArrayList<WorkTime> workTimes;
        ArrayList<ReportSummary> summaries;
        ReportSummary summary;
        Date[] frame;

        // The database is closed in finally, so it is released even if the query throws.
        workDatabase = new WorkDatabase(this);

        try
        {
            workTimes = workDatabase.getAllWorkTimes();
        }
        finally
        {
            workDatabase.closeDatabase();
        }

        // Filter by job
        if (isMultiJobEnabled == true && selectedProject.getProjectId() != -1)
        {
            // Walks backwards so that remove(i) shifts only elements already visited. With "All
            // jobs" (-1) or single-job mode, nothing is filtered.
            for (int i = workTimes.size() - 1; i >= 0; i--)
            {
                if (workTimes.get(i).getJobId() != selectedProject.getProjectId())
                {
                    // This item does not belong to the selected job, so remove it
                    workTimes.remove(i);
                }
            }
        }

        summaries = new ArrayList<ReportSummary>();
        // Stays null only when workTimes is empty. In that case the loop below never runs, so
        // summary is set before it is dereferenced.
        summary = null;

        // frame[0] and frame[1] bound the range that contains the first entry's start time.
        if (workTimes.size() > 0)
        {
            // Record the total times for the first time frame
            frame = TimeFrames.getTimeFrameRange(timeFrame, workTimes.get(0).getStartTime(),
                selectedProject.getFirstHourOfDay(), selectedProject.getFirstDayOfWeek(), selectedProject.getFirstDayOfMonth(),
                selectedProject.getBiWeekShift(), selectedProject.getFourWeekShift());
            summary = new ReportSummary(this, frame[0], frame[1]);
            summary.addEntry(workTimes.get(0), isMultiJobEnabled);
            summaries.add(summary);
        }

        // Summarize each entry
        for (int i = 1; i < workTimes.size(); i++)
        {
            // Both bounds are inclusive. An entry starting exactly at the start or end time stays
            // in the current summary.
            if (workTimes.get(i).getStartTime().getTime() < summary.getStartDate().getTime() ||
                workTimes.get(i).getStartTime().getTime() > summary.getEndDate().getTime())
            {
                // This entry doesn't belong to the current time frame,
                // so create a new summary
                frame = TimeFrames.getTimeFrameRange(timeFrame, workTimes.get(i).getStartTime(),
                    selectedProject.getFirstHourOfDay(), selectedProject.getFirstDayOfWeek(), selectedProject.getFirstDayOfMonth(),
                    selectedProject.getBiWeekShift(), selectedProject.getFourWeekShift());
                summary = new ReportSummary(this, frame[0], frame[1]);
                summaries.add(summary);
            }

            // The entry is added after any new summary is created, so every entry lands in exactly
            // one summary.
            summary.addEntry(workTimes.get(i), isMultiJobEnabled);
        }

        return summaries;
    }

    /**
     * Build an HTML report
     * @param context The activity context
     * @param records The list of reports to report
     * @param projectsForBreakdown The projects that need a breakdown
     * @return An HTML table of the data
     */
    private static String buildHtmlReport(Context context, ArrayList<ReportSummary> records,
        ArrayList<Project> projectsForBreakdown)
    {
        // Produces one table row per summary: six label columns, then one hours column per
        // breakdown project.
        NumberFormat format;
        StringBuilder stringBuilder;
        double value;

        // Get a text format to use
        format = NumberFormat.getInstance();
        // Two fixed decimals and no grouping, so 1234.5 becomes "1234.50" rather than "1,234.5".
        // The decimal separator follows the default locale.
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);

        // Build the output
        stringBuilder = new StringBuilder();

        // Start adding the HTML tags
        stringBuilder
            .append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
        stringBuilder.append("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" lang=\"en\">");

        // The header and the rows both iterate projectsForBreakdown, so the breakdown columns line
        // up in the same order.
        stringBuilder.append("<table>");

        // Append the table header
        stringBuilder.append(buildHtmlHeader(context, projectsForBreakdown)).append('\n');

        // Append the data
        for (ReportSummary summary : records)
        {
            stringBuilder.append("<tr>");

            // Write the data
            stringBuilder.append(ReportSummary.toHtmlRow(summary));

            // Add any job breakdowns
            for (Project breakdown : projectsForBreakdown)
            {
                // Milliseconds to hours: 5,400,000 ms / 3,600,000 = 1.5, written as "1.50".
                value = 1.0 * summary.getDurationById(breakdown.getProjectId()) / (1000.0 * 60.0 * 60.0);

                stringBuilder.append("<td>").append(format.format(value)).append("</td>");
            }

            stringBuilder.append("</tr>").append('\n');
        }

        stringBuilder.append("</table>");

        stringBuilder.append("</html>");

        return stringBuilder.toString();
    }

    /**
     * Build the header HTML for an HTML report
     */
    private static String buildHtmlHeader(Context context, ArrayList<Project> jobsList)
    {
        StringBuilder stringBuilder;

        stringBuilder = new StringBuilder();

        stringBuilder.append("<tr>");

        // Write the title bar
        stringBuilder.append(String
            .format("<th>%s</th><th>%s</th><th>%s</th><th>%s</th><th>%s</th><th>%s</th>",
                context.getString(R.string.start_time), context.getString(R.string.end_time),
                context.getString(R.string.hours), context.getString(R.string.income),
                context.getString(R.string.first_checkin_time), context.getString(R.string.last_checkout_time)));

        // Write any job breakdowns
        for (Project job : jobsList)
        {
            stringBuilder.append("<th>" + job.getName() + " (" + context.getString(R.string.hours) + ")</th>");
        }

        stringBuilder.append("</tr>");

        return stringBuilder.toString();
    }

    /**
     * Build a CSV report
     * @param context The activity context
     * @param summaries The list of work hours that need to be reported
     * @param projects The projects that need to be broken down
     * @return The CSV report
     */
    private static String buildCsvReport(Context context, ArrayList<ReportSummary> summaries,
        ArrayList<Project> projects)
    {
        // Same layout as the HTML report: six label columns, then one hours column per project.
        NumberFormat format;
        StringBuilder stringBuilder;

        // Get a text format to use
        format = NumberFormat.getInstance();
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);

        // Build the output
        stringBuilder = new StringBuilder();

        // Append the table header
        stringBuilder.append(buildCsvHeader(context, projects)).append('\n');

        // Append the data
        for (ReportSummary summary : summaries)
        {
            // Write the data
            stringBuilder.append(ReportSummary.toCsvRow(summary));

            // Add any job breakdown
            for (Project breakdown : projects)
            {
                // Milliseconds to hours, for example 1,800,000 ms gives "0.50".
                double value = 1.0 * summary.getDurationById(breakdown.getProjectId()) / (1000.0 * 60.0 * 60.0);

                stringBuilder.append(',').append(format.format(value).replace(',', '.'));
            }

            // One line per summary. The header line ends with its own '\n' above.
            stringBuilder.append('\n');
        }

        return stringBuilder.toString();
    }

    /**
     * Build the CSV header for use in the report
     */
    private static String buildCsvHeader(Context context, ArrayList<Project> projects)
    {
        StringBuilder stringBuilder;

        // Header fields are wrapped in double quotes. Data fields from the breakdown loop are not.
        stringBuilder = new StringBuilder();

        // Write the title bar
        stringBuilder.append(String
            .format("\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\"",
                context.getString(R.string.start_time), context.getString(R.string.end_time),
                context.getString(R.string.hours), context.getString(R.string.income),
                context.getString(R.string.first_checkin_time), context.getString(R.string.last_checkout_time)));

        // Write any job breakdowns
        for (Project job : projects)
        {
            stringBuilder.append(",\"" + job.getName() + " (" + context.getString(R.string.hours) + ")\"");
        }

        return stringBuilder.toString();
    }

    /**
     * Add the report entries to the scrollable table
     * @param tableLayout The table layout in the activity to add the data to
     * @param records The list of records to display
     * @param jobs [OPTIONAL] The list of jobs to use, if job breakdowns are requested
     */
    private static void fillTable(TableLayout tableLayout, ArrayList<ReportSummary> records, ArrayList<Project> jobs)
    {
        Context context;
        List<List<String>> items;
        List<String> item;
        List<String> headers;

        context = tableLayout.getContext();

        // The on-screen table has four fixed columns, fewer than the six in the exported reports.
        headers = new ArrayList<String>();
        headers.add(context.getString(R.string.start_time));
        headers.add(context.getString(R.string.end_time));
        headers.add(context.getString(R.string.hours));
        headers.add(context.getString(R.string.income));

        // Build the list of job breakdowns
        for (Project job : jobs)
        {
            // The newline splits the job name and the unit onto two header lines to keep the
            // column narrow.
            headers.add(job.getName() + "\n(" + context.getString(R.string.hours) + ")");
        }

        // A fixed pattern with Locale.US keeps the date text independent of the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        NumberFormat format;
        double value;

        format = NumberFormat.getInstance();
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);

        items = new ArrayList<List<String>>();

        ReportSummary summary;
        for (int i = 0; i < records.size(); i++)
        {
            summary = records.get(i);

            // Get the number of hours this summary represents
            value = 1.0 * summary.getTotalMillis() / (1000.0 * 60.0 * 60.0);

            item = new ArrayList<String>();

            item.add(dateFormat.format(summary.getStartDate()));
            item.add(dateFormat.format(summary.getEndDate()));

            item.add(format.format(value));
            // getTotal is formatted with the same two fixed decimals as the hours.
            item.add(format.format(summary.getTotal()));

            for (Project job : jobs)
            {
                // The per-job cells follow the same order as the job headers added above.
                item.add(format.format(1.0 * summary.getDurationById(job.getProjectId()) / (1000.0 * 60.0 * 60.0)));
            }

            items.add(item);
        }

        UiUtils.fillTable(tableLayout, items, headers);
    }
}
