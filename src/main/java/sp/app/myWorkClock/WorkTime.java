/*
 * Holds one work period for a project and implements clocking in and out against WorkDatabase.
 * clockIn reuses the open record or inserts a running one for the job picked by findDefaultJobId;
 * clockOut closes the open record, optionally writes a calendar event, prices it through
 * updateIncome and stores the last used job, which findDefaultJobId reads back on the next
 * clock-in. updateIncome splits the record's minutes into regular, first overtime and second
 * overtime tiers based on time already worked in the project's pay period. toCsv and toHtml export
 * lists of records, looking up project names by job id.
 */
package sp.app.myWorkClock;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import sp.app.myWorkClock.calendar.CalendarEvent;
import sp.app.myWorkClock.calendar.CalendarHelper;
import sp.app.utils.TimeFrames;

/**
 * A record of a time period worked on a project.
 */
public final class WorkTime {
    /**
     * Used to skip this record when updateIncome sums earlier time; clockIn passes 0 before
     * inserting.
     */
    private int recordId;
    private Date startTime;
    private Date endTime;
    private String description;
    private int jobId;
    /**
     * Earnings computed by updateIncome from duration and project rates; 0 for a fresh record or a
     * missing project.
     */
    private double income;
    /**
     * True while the record is open; clockIn creates it true and clockOut sets it false.
     */
    private boolean running;

    public WorkTime(int recordId, Date startTime, Date endTime, String description,
            int jobId, double income, boolean running) {
        this.recordId = recordId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.description = description;
        this.jobId = jobId;
        this.income = income;
        this.running = running;
    }

    public final int getRecordId() {
        return recordId;
    }

    public final void setRecordId(int value) {
        recordId = value;
    }

    public final void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public final Date getStartTime() {
        return startTime;
    }

    public final void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public final Date getEndTime() {
        return endTime;
    }

    /**
     * Truncates toward zero, so 1999 ms reports 1 second; a running record created by clockIn has
     * end equal to start, giving 0 until the end is updated.
     */
    public final long getDurationSeconds() {
        return (endTime.getTime() - startTime.getTime()) / 1000;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final int getJobId() {
        return jobId;
    }

    public final void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public final double getIncome() {
        return income;
    }

    public final void setIncome(double income) {
        this.income = income;
    }

    public final boolean isRunning() {
        return running;
    }

    /**
     * Only one open record is used: if the database already has one, it is returned unchanged and
     * the given start time and rounding flag are ignored. Otherwise the start is rounded by the
     * chosen project when requested, and the new record starts with end equal to start, an empty
     * description and zero income. The database is closed in finally on every path.
     */
    public static WorkTime clockIn(Context context, Date startTime, boolean applyRounding) {
        WorkDatabase database = new WorkDatabase(context);
        try {
            WorkTime work = database.getOpenWorkTime();

            if (work != null) {
                return work;
            } else {
                int jobId = findDefaultJobId(context, database);

                if (applyRounding) {
                    Project project = database.getProject(jobId);
                    if (project != null) {
                        startTime = project.applyRounding(startTime);
                    }
                }

                WorkTime newWork = new WorkTime(0, startTime, startTime, "", jobId, 0, true);
                return database.insertWorkTime(newWork);
            }
        } finally {
            database.closeDatabase();
        }
    }

    /**
     * Picks the job for a new record with this precedence: the configured default job if it is
     * active; otherwise, only when no default is configured, the last selected job if it is
     * active; otherwise the first active project in list order; -1 if no project is active. A
     * configured default that is inactive or missing falls back to the first active project, not
     * to the last selected one.
     */
    public static int findDefaultJobId(Context context, WorkDatabase database) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        int lastJobId = sharedPref.getInt(
                context.getString(R.string.pref_default_job_last_selected_key), -1);
        String defaultJob = sharedPref.getString(context.getString(
                R.string.pref_default_job_key), "-1");
        int defaultJobId = -1;

        // A stored default that does not parse as an integer is treated as not configured (-1).
        try {
            defaultJobId = Integer.parseInt(defaultJob);
        } catch (Exception e) {
            // ignored
        }

        ArrayList<Project> projects = database.getProjects();
        int jobId = -1;

        // The precedence holds in any list order because the first-active rule fires only while
        // jobId is still -1, and the other two rules overwrite it.
        for (Project project : projects) {
            // If nothing found yet, use the first active project.
            if (jobId == -1 && project.getActive()) {
                jobId = project.getProjectId();
            }
            // If no default job is set, use the last selected project.
            if (defaultJobId == -1 && lastJobId == project.getProjectId()
                    && project.getActive()) {
                jobId = project.getProjectId();
            }
            // When found the default job, use that.
            if (defaultJobId == project.getProjectId() && project.getActive()) {
                jobId = project.getProjectId();
            }
        }

        return jobId;
    }

    /**
     * Sets work.income in place and saves nothing, so callers persist the record themselves. It
     * opens its own WorkDatabase and closes it before pricing.
     */
    public static void updateIncome(Context context, WorkTime work) {
        WorkDatabase database = new WorkDatabase(context);
        Project project = null;
        long overTime = 0;

        try {
            project = database.getProject(work.jobId);

            // If the project is deleted but there is a running work time record for that project.
            if (project == null) {
                work.income = 0;
                return;
            }

            // Sum up the time already worked within the current time frame.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            boolean multipleJobs = sharedPref.getBoolean(context.getString(R.string.pref_multiple_jobs_key), false);

            // Only the first element of the returned range is used, as the lower bound of the pay
            // period containing the record's start.
            Date minTime = TimeFrames.getTimeFrameRange(project.getPayPeriod(), work.startTime,
                    project.getFirstHourOfDay(), project.getFirstDayOfWeek(), project.getFirstDayOfMonth(),
                    project.getBiWeekShift(), project.getFourWeekShift())[0];

            ArrayList<WorkTime> workTimes = database.getWorkTimesBetween(minTime, work.startTime);

            // Time worked earlier in the period uses up the regular-time allowance. With multiple
            // jobs enabled, only records of the same job count; otherwise records of every job do.
            // The record itself is skipped by id so its own time is not counted twice.
            for (int index = 0; index < workTimes.size(); index++) {
                if (workTimes.get(index).recordId != work.recordId
                        && (!multipleJobs || workTimes.get(index).jobId == work.jobId)) {
                    overTime += workTimes.get(index).endTime.getTime()
                            - workTimes.get(index).startTime.getTime();
                }
            }

            // Integer division truncates, so 90 seconds of earlier work count as 1 minute.
            overTime /= 60000; // Convert to minutes.
        } catch (Exception ex) {
            // ignored
        } finally {
            database.closeDatabase();
        }

        // The project could not be loaded.
        if (project == null) {
            work.income = 0;
        } else {
            double wage = 0;

            // Long division happens before the conversion to double, so the duration is whole
            // minutes; a 125 second record is priced as 2 minutes.
            double duration = (work.endTime.getTime() - work.startTime.getTime()) / 60000;

            // If there is no overtime in this project, just multiply here.
            if (project.getOvertime1Minutes() <= 0) {
                wage = (duration / 60.0) * project.getHourlyRate();
            } else {
                // Some regular time is still left in the current time frame.
                if (overTime < project.getOvertime1Minutes()) {
                    // Example: threshold 480, second threshold 120, rates 10, 15 and 20, 420
                    // minutes already worked and a 240 minute record. The 60 regular minutes pay
                    // 10, the next 120 pay 30 at the first overtime rate, and the last 60 pay 20
                    // at the second, so income is 60.
                    double regularTime = (project.getOvertime1Minutes() - overTime);

                    // Part of the time is regular time.
                    if (duration > regularTime) {
                        wage += (regularTime / 60.0) * project.getHourlyRate();
                        duration -= regularTime;
                    } else {
                        // All of the time is regular time.
                        wage = (duration / 60.0) * project.getHourlyRate();
                        duration = 0;
                    }
                }

                // The second overtime threshold is measured within this record only; earlier time
                // in the frame does not shrink it. A value of 0 or less sends all remaining time to
                // the first overtime rate, so the second rate then adds nothing.
                if (project.getOvertime2Minutes() > 0) {
                    // Check if all of the work time is first overtime as well.
                    if (duration > project.getOvertime2Minutes()) {
                        wage += (project.getOvertime2Minutes() / 60.0) * project.getOvertime1Rate();
                        duration -= project.getOvertime2Minutes();
                    } else {
                        // All of the time is first overtime.
                        wage += (duration / 60.0) * project.getOvertime1Rate();
                        duration = 0;
                    }
                } else {
                    wage += (duration / 60.0) * project.getOvertime1Rate();
                    duration = 0;
                }

                // Any remaining time is paid at the last rate.
                wage += (duration / 60.0) * project.getOvertime2Rate();
            }

            work.income = wage;
        }
    }

    /**
     * Does nothing when no record is open, and in that case also skips the widget refresh.
     * Otherwise the end time is rounded by the record's project when requested and a project
     * exists, the calendar event gets the rounded end, and the record is closed, priced and saved.
     */
    public static void clockOut(Context context, Date endTime, boolean applyRounding) {
        WorkDatabase database = new WorkDatabase(context);

        try {
            WorkTime work = database.getOpenWorkTime();

            if (work == null) {
                return;
            }

            // Save the details also into the calendar.
            Project project = database.getProject(work.jobId);
            if (project != null) {
                if (applyRounding) {
                    endTime = project.applyRounding(endTime);
                }

                // A calendar event is written only when the project syncs to a calendar. A failed
                // insert shows a message and clock-out still continues.
                if (project.getSyncCalendarId() != null) {
                    try {
                        CalendarHelper.insertEvent(context, new CalendarEvent(
                                project.getSyncCalendarId(), work.startTime, endTime,
                                project.getName(), work.description));
                    } catch (Exception ex) {
                        Toast.makeText(context, context.getString(
                                R.string.calendar_sync_failed), Toast.LENGTH_LONG).show();
                    }
                }
            }

            // The end must be set before updateIncome, which prices end minus start; updateIncome
            // opens a second WorkDatabase while this one is still open.
            work.endTime = endTime;
            work.running = false;
            updateIncome(context, work);
            database.updateWorkTime(work);

            // Storing the job as last selected lets findDefaultJobId reuse it on the next clock-in
            // when no default job is configured.
            SharedPreferences sharedPref =
                    PreferenceManager.getDefaultSharedPreferences(context);
            sharedPref.edit().putInt(context.getString(
                    R.string.pref_default_job_last_selected_key), work.jobId).commit();
        } finally {
            database.closeDatabase();
        }

        // Runs after the database is closed, and only on the path that closed a record.
        WorkDatabase.refreshWidgets(context, false);
    }

    /**
     * Builds CSV text with a localized header row, then one line per record: start and end as
     * yyyy-MM-dd HH:mm:ss, then seconds, hours and income with two decimals, then the quoted
     * description and project name. Records whose job id has no entry in projects get an empty
     * project name.
     */
    public static String toCsv(Context context, ArrayList<WorkTime> workTimes,
            SparseArray<Project> projects) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(String.format("\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\"",
                context.getString(R.string.start_time), context.getString(R.string.end_time),
                context.getString(R.string.time_seconds), context.getString(R.string.time_hours),
                context.getString(R.string.income), context.getString(R.string.description),
                context.getString(R.string.job)));

        stringBuilder.append('\n');

        for (WorkTime workTime : workTimes) {
            SimpleDateFormat dateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // Default-locale numbers with exactly two decimals and no grouping, a comma decimal
            // written as a dot, for example 5400 s as 1.50 hours.
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setGroupingUsed(false);
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setMinimumFractionDigits(2);

            stringBuilder.append(
                    dateFormat.format(workTime.startTime));
            stringBuilder.append(',');
            stringBuilder.append(
                    dateFormat.format(workTime.endTime));
            stringBuilder.append(',');
            // Example: a 45 minute record writes 2700.00 seconds and 0.75 hours.
            stringBuilder.append(numberFormat.format(
                    (workTime.endTime.getTime() - workTime.startTime.getTime())
                            / 1000.0).replace(',','.'));
            stringBuilder.append(',');
            stringBuilder.append(numberFormat.format((workTime.endTime.getTime()
                    - workTime.startTime.getTime()) / 3600000.0).replace(',','.'));
            stringBuilder.append(',');
            stringBuilder.append(numberFormat.format(
                    workTime.income).replace(',','.'));
            stringBuilder.append(',');
            // Double quotes inside the text become spaces, so fields need no escaping, and commas
            // inside the quotes stay within the field.
            stringBuilder.append("\"" + workTime.description.replace('"', ' ') + "\"");
            stringBuilder.append(',');
            Project project = projects.get(workTime.jobId);
            String projectName = "";
            if (project != null) {
                projectName = project.getName();
            }
            stringBuilder.append("\"" + projectName.replace('"', ' ') + "\"");

            stringBuilder.append('\n');
        }

        return stringBuilder.toString();
    }

    /**
     * Builds an XHTML table with the same seven columns as toCsv, one row per record, closed after
     * the table and html elements. Numbers keep the default locale's decimal separator here,
     * unlike toCsv, so a comma locale writes 1,50. Header cells use resource strings without
     * escaping.
     */
    public static String toHtml(Context context, ArrayList<WorkTime> workTimes,
            SparseArray<Project> projects) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" " +
                "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
        stringBuilder.append("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" " +
                "lang=\"en\">");
        stringBuilder.append("<table>");

        stringBuilder.append(String.format(
                "<tr><th>%s</th><th>%s</th><th>%s</th><th>%s</th><th>%s</th><th>%s</th><th>%s</th></tr>",
                context.getString(R.string.start_time), context.getString(R.string.end_time),
                context.getString(R.string.time_seconds), context.getString(R.string.time_hours),
                context.getString(R.string.income), context.getString(R.string.description),
                context.getString(R.string.job)));

        stringBuilder.append('\n');

        for (WorkTime workTime : workTimes) {
            SimpleDateFormat dateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setGroupingUsed(false);
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setMinimumFractionDigits(2);

            stringBuilder.append(
                    "<tr>");
            stringBuilder.append(
                    "<td>");
            stringBuilder.append(
                    dateFormat.format(workTime.startTime));
            stringBuilder.append(
                    "</td><td>");
            stringBuilder.append(
                    dateFormat.format(workTime.endTime));
            stringBuilder.append(
                    "</td><td>");
            stringBuilder.append(numberFormat.format(
                    (workTime.endTime.getTime() - workTime.startTime.getTime()) / 1000.0));
            stringBuilder.append(
                    "</td><td>");
            stringBuilder.append(numberFormat.format((workTime.endTime.getTime()
                    - workTime.startTime.getTime()) / 3600000.0));
            stringBuilder.append(
                    "</td><td>");
            stringBuilder.append(numberFormat.format(
                    workTime.income));
            stringBuilder.append(
                    "</td><td>");
            // User text is escaped so it cannot break the markup.
            stringBuilder.append(workTime.description != null
                    ? TextUtils.htmlEncode(workTime.description) : null);
            stringBuilder.append(
                    "</td><td>");
            // A job id with no entry in projects yields an empty cell.
            Project project = projects.get(workTime.jobId);
            String projectName = "";
            if (project != null) {
                projectName = project.getName();
            }
            stringBuilder.append(projectName != null ? TextUtils.htmlEncode(projectName) : null);
            stringBuilder.append("</td>");
            stringBuilder.append("</tr>");

            stringBuilder.append('\n');
        }

        stringBuilder.append("</table>");
        stringBuilder.append("</html>");

        return stringBuilder.toString();
    }
}
