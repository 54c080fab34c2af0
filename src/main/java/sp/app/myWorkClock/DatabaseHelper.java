/*
 * Creates and migrates the SQLite store: a WorkTimes table of clocked records and a Projects table
 * of per-project settings. onCreate builds both tables at the current schema and seeds one default
 * project. onUpgrade runs each guarded step from the stored version upward, so going from 1 to 3
 * runs the version-2 block and then the version-3 block in one transaction. Both methods commit
 * only if every statement succeeds. onCreate logs a failure and returns, while onUpgrade logs it
 * and rethrows.
 */
package sp.app.myWorkClock;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import sp.app.utils.TimeFrame;

/**
 * Handles initializing and migrating the WorkDatabase.
 */
final class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "PunchClock.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old and new numbers, so each new
     * step needs its own guarded block there.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Used to read string resources and the default SharedPreferences during creation and
     * migration.
     */
    Context context;

    DatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        // If any statement throws, endTransaction runs without setTransactionSuccessful and the
        // partly built schema is rolled back.
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE WorkTimes (punchId INTEGER, startTime DATETIME, endTime DATETIME, "
                    + "description TEXT, projectId INTEGER, income REAL, "
                    + "openRecord INTEGER)");

            db.execSQL("CREATE TABLE Projects (projectId INTEGER, name TEXT, state INTEGER, "
                    + "firstHourOfDay INTEGER, firstDayOfWeek INTEGER, firstDayOfMonth INTEGER, "
                    + "biWeekShift INTEGER, fourWeekShift INTEGER, overTimePeriod TEXT, "
                    + "hourlyCompensation REAL, minutesBeforeOverTime1 REAL, "
                    + "hourlyCompensationOverTime1 REAL, minutesBeforeOverTime2 REAL, "
                    + "hourlyCompensationOverTime2 REAL, syncCalendar TEXT, "
                    + "roundMinutesType INTEGER, roundMinutesValue INTEGER)");

            // Seeds a project named from the localized R.string.defaultS, written through the db
            // being created, inside this transaction.
            final Project project = Project.createDefault();
            project.setName(context.getResources().getString(R.string.defaultS));
            WorkDatabase.writeProject(db, project);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DataHelper", e.toString());
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // A single transaction covers every step, so a failure in a later step also undoes the
        // earlier ones.
        db.beginTransaction();

        try {
            // For upgrading from version 1
            if (oldVersion < 2 && newVersion >= 2) {
                // Create the Projects table and copy the settings in from the SharedPreferences
                // into the Projects table.
                db.execSQL("CREATE TABLE Projects (projectId INTEGER, name TEXT, state INTEGER, "
                        + "firstHourOfDay INTEGER, firstDayOfWeek INTEGER, firstDayOfMonth INTEGER, "
                        + "biWeekShift INTEGER, fourWeekShift INTEGER, overTimePeriod TEXT, "
                        + "hourlyCompensation REAL, minutesBeforeOverTime1 REAL, "
                        + "hourlyCompensationOverTime1 REAL, minutesBeforeOverTime2 REAL, "
                        + "hourlyCompensationOverTime2 REAL, syncCalendar TEXT, "
                        + "roundMinutesType INTEGER, roundMinutesValue INTEGER)");

                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // A missing key falls back to the given default. A stored value that is not
                // numeric throws NumberFormatException, which the outer catch turns into a
                // rolled-back, failed upgrade.
                final int firstHourOfDay = Integer.parseInt(prefs.getString(context.getResources()
                        .getString(R.string.pref_first_hour_of_day_key1), "0"));
                final int firstDayOfWeek = Integer.parseInt(prefs.getString(context.getResources()
                        .getString(R.string.pref_first_day_of_week_key1), "2"));
                final int firstDayOfMonth = Integer.parseInt(prefs.getString(context.getResources()
                        .getString(R.string.pref_first_day_of_month_key1), "1"));
                final boolean shiftBiWeekTime = prefs.getBoolean(context.getResources()
                        .getString(R.string.pref_shift_biweekly_time_key1), false);
                final String wageText = prefs.getString(context.getResources().getString(
                        R.string.pref_wage_per_hour_key1),
                        Double.toString(PreferencesActivity.DEFAULT_HOURLY_WAGE));
                // The wage has its own fallback, so unparsable wage text uses DEFAULT_HOURLY_WAGE
                // instead of failing the migration.
                double hourlyCompensation;
                try {
                    hourlyCompensation = Double.parseDouble(wageText);
                } catch (Exception e) {
                    hourlyCompensation = PreferencesActivity.DEFAULT_HOURLY_WAGE;
                }
                // Arguments follow the Projects column order: id 0, state true, the migrated
                // preferences, zero overtime thresholds and rates, and no calendar.
                WorkDatabase.writeProject(db,
                        new Project(0, context.getResources().getString(R.string.defaultS),
                                true, firstHourOfDay, firstDayOfWeek, firstDayOfMonth,
                                shiftBiWeekTime, 0, TimeFrame.Monthly,
                                hourlyCompensation, 0.0, 0.0, 0.0, 0.0, null,
                                RoundingMode.NearestValue, 0));
            }

            // For upgrading from version 2
            if (oldVersion < 3 && newVersion >= 3) {
                // Rebuild the Projects table with syncCalendar and the rounding columns reset.
                db.execSQL("DROP TABLE IF EXISTS Projects2");
                // Rebuilds Projects by copying it into Projects2, dropping the old table and
                // renaming the copy. The DROP IF EXISTS before it clears a leftover Projects2 so
                // this CREATE cannot collide. On a 1-to-3 upgrade the project written just above
                // is copied too.
                db.execSQL("CREATE TABLE Projects2 (projectId INTEGER, name TEXT, state INTEGER, "
                        + "firstHourOfDay INTEGER, firstDayOfWeek INTEGER, firstDayOfMonth INTEGER, "
                        + "biWeekShift INTEGER, fourWeekShift INTEGER, overTimePeriod TEXT, "
                        + "hourlyCompensation REAL, minutesBeforeOverTime1 REAL, "
                        + "hourlyCompensationOverTime1 REAL, minutesBeforeOverTime2 REAL, "
                        + "hourlyCompensationOverTime2 REAL, syncCalendar TEXT, "
                        + "roundMinutesType INTEGER, roundMinutesValue INTEGER)");
                // Columns map one to one. The trailing NULL, 0, 0 reset syncCalendar,
                // roundMinutesType and roundMinutesValue for every row.
                db.execSQL("INSERT INTO Projects2 SELECT projectId, name, state, firstHourOfDay, "
                        + "firstDayOfWeek, firstDayOfMonth, biWeekShift, fourWeekShift, "
                        + "overTimePeriod, hourlyCompensation, minutesBeforeOverTime1, "
                        + "hourlyCompensationOverTime1, minutesBeforeOverTime2, "
                        + "hourlyCompensationOverTime2, NULL, 0, 0 FROM Projects");
                db.execSQL("DROP TABLE Projects");
                db.execSQL("ALTER TABLE Projects2 RENAME TO Projects");
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DataHelper", e.toString());
            // Rethrowing makes the open fail, so SQLiteOpenHelper does not record the new version
            // over a schema that was rolled back.
            throw new RuntimeException("Failed to upgrade database: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }
}
