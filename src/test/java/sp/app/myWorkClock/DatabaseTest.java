/*
 * Checks what WorkDatabase makes of a fresh install and of older database files. oldDatabase
 * writes, at the path the app uses for PunchClock.db, a WorkTimes table with one record and a
 * chosen schema version. A test closes that file, sometimes after adding an older Projects table,
 * and then reads job data through the helpers, so the app's upgrade runs on it. The assertions
 * compare the resulting job with the old preferences or Projects row and check that the old record
 * survives.
 */
package sp.app.myWorkClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sp.app.myWorkClock.AppTestSupport.allRecords;
import static sp.app.myWorkClock.AppTestSupport.preferences;
import static sp.app.myWorkClock.AppTestSupport.project;
import static sp.app.myWorkClock.AppTestSupport.string;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sp.app.utils.TimeFrame;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest
{
    /**
     * Columns are in the order the INSERT in oldDatabase fills them by position.
     */
    private static final String WORK_TIMES = "CREATE TABLE WorkTimes (punchId INTEGER, startTime DATETIME, "
        + "endTime DATETIME, description TEXT, projectId INTEGER, income REAL, openRecord INTEGER)";

    /**
     * Leaves a database file of an older version where the app keeps its database.
     */
    private static SQLiteDatabase oldDatabase(int version)
    {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("PunchClock.db");
        // The database folder may not exist yet in a fresh test environment, and SQLite cannot
        // create the file without it.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL(WORK_TIMES);
        db.execSQL("INSERT INTO WorkTimes VALUES (1, '2025-03-04 08:00:00', '2025-03-04 16:00:00', 'Old', 0, 80.0, 0)");
        // Sets SQLite's user_version, the stored number that marks the file as an older schema.
        db.setVersion(version);
        // Returned open so a caller can add more tables; the caller closes it.
        return db;
    }

    @Test
    public void newDatabaseHoldsOneActiveDefaultJob()
    {
        WorkDatabase database = new WorkDatabase(RuntimeEnvironment.getApplication());
        ArrayList<Project> projects;
        try
        {
            projects = database.getProjects();
        }
        finally
        {
            // Closed in finally so a failing read still releases the database.
            database.closeDatabase();
        }

        assertEquals(1, projects.size());
        Project job = projects.get(0);
        assertEquals(0, job.getProjectId());
        assertEquals(string(R.string.defaultS), job.getName());
        assertTrue(job.getActive());
        assertEquals(PreferencesActivity.DEFAULT_HOURLY_WAGE, job.getHourlyRate(), 0);
        assertEquals(TimeFrame.Monthly, job.getPayPeriod());
        assertTrue(allRecords().isEmpty());
    }

    @Test
    public void version1SettingsBecomeJobZero()
    {
        oldDatabase(1).close();
        // Version 1 kept job settings in preferences under the key1 keys; the upgrade is expected
        // to copy them into job 0.
        preferences().edit()
            .putString(string(R.string.pref_first_hour_of_day_key1), "6")
            .putString(string(R.string.pref_first_day_of_week_key1), "1")
            .putString(string(R.string.pref_first_day_of_month_key1), "15")
            .putBoolean(string(R.string.pref_shift_biweekly_time_key1), true)
            .putString(string(R.string.pref_wage_per_hour_key1), "12.5")
            .commit();

        Project job = project(0);

        assertEquals(6, job.getFirstHourOfDay());
        assertEquals(1, job.getFirstDayOfWeek());
        assertEquals(15, job.getFirstDayOfMonth());
        assertTrue(job.getBiWeekShift());
        assertEquals(12.5, job.getHourlyRate(), 0);
        assertTrue(job.getActive());
        assertNull(job.getSyncCalendarId());
        assertEquals("Old", allRecords().get(0).getDescription());
    }

    @Test
    public void version1UnreadableWageFallsBackToTheDefault()
    {
        oldDatabase(1).close();
        // A wage that does not parse as a number must not break the upgrade.
        preferences().edit().putString(string(R.string.pref_wage_per_hour_key1), "ten").commit();

        assertEquals(PreferencesActivity.DEFAULT_HOURLY_WAGE, project(0).getHourlyRate(), 0);
    }

    @Test
    public void version2JobsGainCalendarAndRoundingColumns()
    {
        SQLiteDatabase db = oldDatabase(2);
        // The version 2 Projects table has no calendar or rounding columns yet.
        db.execSQL("CREATE TABLE Projects (projectId INTEGER, name TEXT, state INTEGER, "
            + "firstHourOfDay INTEGER, firstDayOfWeek INTEGER, firstDayOfMonth INTEGER, "
            + "biWeekShift INTEGER, fourWeekShift INTEGER, overTimePeriod TEXT, "
            + "hourlyCompensation REAL, minutesBeforeOverTime1 REAL, "
            + "hourlyCompensationOverTime1 REAL, minutesBeforeOverTime2 REAL, "
            + "hourlyCompensationOverTime2 REAL)");
        // Values follow the column order: job 3, state 1, first hour 2, first weekday 2, first
        // month day 1, no bi-week shift, four-week shift 2, period Weekly, 20 per hour, then 480
        // minutes before 30 per hour and 60 before 40.
        db.execSQL("INSERT INTO Projects VALUES (3, 'Shop', 1, 2, 2, 1, 0, 2, 'Weekly', 20.0, 480, 30.0, 60, 40.0)");
        db.close();

        Project job = project(3);

        assertEquals("Shop", job.getName());
        assertEquals(TimeFrame.Weekly, job.getPayPeriod());
        assertEquals(2, job.getFourWeekShift());
        assertEquals(480, job.getOvertime1Minutes(), 0);
        assertEquals(40.0, job.getOvertime2Rate(), 0);
        assertNull(job.getSyncCalendarId());
        // The added rounding column is expected to read as nearest value with a step of 0 minutes.
        assertEquals(RoundingMode.NearestValue, Project.roundingModeFromCode(job.getRoundingMode()));
        assertEquals(0, job.getRoundMinutes());
        assertEquals(1, allRecords().size());
    }
}
