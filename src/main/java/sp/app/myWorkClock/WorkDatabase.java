/*
 * Wraps the app's SQLite database, turning WorkTimes and Projects rows into WorkTime and Project
 * objects and back. Each instance opens a writable connection in its constructor and is closed
 * with closeDatabase, which callers do in finally blocks. Dates are stored as zero-padded
 * "yyyy-MM-dd HH:mm:ss" text, whose string order equals time order, so range filters and ORDER BY
 * startTime work on plain strings. Write methods end by broadcasting DATABASE_UPDATE to both
 * widget providers so they reload their cached state.
 */
package sp.app.myWorkClock;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sp.app.utils.TimeFrame;

/**
 * Database Utility Class for getting {@link WorkTime} and {@link Project} objects. <p>
 */
public final class WorkDatabase extends DatabaseBackup {
    /**
     * Locale.US keeps ASCII digits whatever the device locale, so stored text parses back the same
     * way. Zero padding makes "09" sort before "10".
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.US);
    private static NumberFormat numberFormat = NumberFormat.getIntegerInstance(Locale.US);

    static {
        // With grouping off and Locale.US digits, 1234 formats as "1234" rather than "1,234", so it
        // matches stored IDs in where arguments.
        numberFormat.setGroupingUsed(false);
    }

    /**
     * Kept only for sending the widget broadcasts.
     */
    private Context context;
    private SQLiteDatabase database;

    /**
     * Create a new WorkDatabaseClass and initalizes it with Connection.
     *
     * @param context Android-Context for getting the database
     */
    public WorkDatabase(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        this.context = context;

        // Retry opening the database up to five times, pausing 50 ms between attempts.
        int triesLeft = 5;
        while (true) {
            // Decrementing before each try allows exactly five attempts. triesLeft goes 4, 3, 2,
            // 1, 0, and the failure at 0 is rethrown.
            triesLeft--;
            try {
                database = dbHelper.getWritableDatabase();
                return;
            } catch (SQLiteException ex) {
                if (triesLeft <= 0) {
                    throw ex;
                }

                try {
                    // An interrupt only shortens the pause, and the retry loop goes on.
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * Send Broadcast to Widget with the intent based database_update.
     */
    private void refreshWidgets() {
        // Both providers are asked to reload from the database, matching refreshWidgets(context,
        // true).
        sendUpdateBroadcast(Widget.class);
        sendUpdateBroadcast(Widget1x1.class);
    }

    /**
     * A forced update broadcasts DATABASE_UPDATE, which makes both widget providers reload from
     * the database; otherwise their own update action redraws them from what they hold.
     */
    static void refreshWidgets(Context context, boolean force) {
        String action = force ? "sp.app.myWorkClock.DATABASE_UPDATE" : "sp.app.myWorkClock.Widget.UPDATE";
        // Explicit component intents, so only these two providers receive the action.
        context.sendBroadcast(new Intent(context, Widget.class).setAction(action));
        context.sendBroadcast(new Intent(context, Widget1x1.class).setAction(action));
    }

    private void sendUpdateBroadcast(Class widgetIntentClass) {
        Intent intent = new Intent(context, widgetIntentClass);
        intent.setAction("sp.app.myWorkClock.DATABASE_UPDATE");
        context.sendBroadcast(intent);
    }

    /**
     * Returns one above the highest punchId, e.g. 42 when the maximum is 41. On an empty table MAX
     * yields a NULL row, which getInt reads as 0, so numbering starts at 1.
     */
    private int nextPunchId() {
        Cursor cursor = database.query("WorkTimes", new String[]{"MAX(punchId) as " + " maxPunchId"
        }, null, null, null, null, null);
        try {
            if (cursor.moveToNext()) {
                int maxId = cursor.getInt(0);
                return maxId + 1;
            }
        } finally {
            closeCursor(cursor);
        }
        return 1;
    }

    public final WorkTime getWorkTimeById(int recordId) {
        String table = "WorkTimes";
        String[] columns = {"punchId", "startTime", "endTime", "description", "projectId", "income",
                "openRecord"};
        String where = "(punchId = ?)";
        String[] whereArgs;
        // With grouping off, ids of 1000 and above are written without separators and match the
        // stored value.
        whereArgs = new String[]{numberFormat.format(recordId)};
        String groupBy = null;
        String having = null;
        String orderBy = "startTime DESC";
        Cursor cursor = database.query(table, columns, where, whereArgs, groupBy, having, orderBy);
        List<WorkTime> workTimes = readWorkTimes(cursor);
        return workTimes == null || workTimes.size() == 0 ? null : workTimes.get(0);
    }

    public final WorkTime getOpenWorkTime() {
        String table = "WorkTimes";
        String[] columns = {"punchId", "startTime", "endTime", "description", "projectId", "income",
                "openRecord"};
        // If several rows are marked open, the one with the latest start is returned because of
        // the descending order.
        String where = "(openRecord = 1)";
        String[] whereArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "startTime DESC";
        Cursor cursor = database.query(table, columns, where, whereArgs, groupBy, having, orderBy);
        List<WorkTime> workTimes = readWorkTimes(cursor);
        return workTimes == null || workTimes.size() == 0 ? null : workTimes.get(0);
    }

    public final void deleteWorkTime(int recordId) {
        // The id is bound as an argument instead of being built into the SQL text.
        database.execSQL("DELETE FROM WorkTimes WHERE punchId = ?", new Object[]{recordId});
        refreshWidgets();
    }

    public final ArrayList getDescriptions() {
        ArrayList<String> descriptions = new ArrayList<String>();
        String table = "WorkTimes";
        String[] columns = {"description"};
        String where = null;
        String[] whereArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "startTime DESC";
        Cursor cursor = database.query(table, columns, where, whereArgs, groupBy, having, orderBy);
        try {
            int index = cursor.getColumnIndex("description");
            // Collects up to 30 distinct non-empty descriptions, newest first. Reading stops once
            // 30 are held, and empty or repeated ones are skipped.
            while (cursor.moveToNext() && descriptions.size() < 30) {
                String description = cursor.getString(index);
                if (description != null && description.length() != 0 && !descriptions.contains(description)) {
                    descriptions.add(description);
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return descriptions;
    }

    public final ArrayList getAllWorkTimes() {
        String table = "WorkTimes";
        String[] columns = {"punchId", "startTime", "endTime", "description", "projectId", "income",
                "openRecord"};
        String where = null;
        String[] whereArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "startTime DESC";
        Cursor cursor = database.query(table, columns, where, whereArgs, groupBy, having, orderBy);
        return readWorkTimes(cursor);
    }

    public final ArrayList getWorkTimesSince(Date startTime) {
        String table = "WorkTimes";
        String[] columns = {"punchId", "startTime", "endTime", "description", "projectId", "income",
                "openRecord"};
        // Inclusive of startTime. The bound text compares to stored values as strings, which the
        // fixed format keeps in time order.
        String where = "(startTime >= ?)";
        String[] whereArgs = new String[]{dateFormat.format(startTime)};
        String groupBy = null;
        String having = null;
        String orderBy = "startTime DESC";
        Cursor cursor = database.query(table, columns, where, whereArgs, groupBy, having, orderBy);
        return readWorkTimes(cursor);
    }

    public final ArrayList getWorkTimesBetween(Date start, Date end) {
        String table = "WorkTimes";
        String[] columns = {"punchId", "startTime", "endTime", "description", "projectId", "income",
                "openRecord"};
        // Half-open range: an entry starting exactly at end falls in the next range.
        String where = "(startTime >= ?)AND(startTime < ?)";
        String[] whereArgs = new String[]{dateFormat.format(start), dateFormat.format(end)};
        String groupBy = null;
        String having = null;
        String orderBy = "startTime DESC";
        Cursor cursor = database.query(table, columns, where, whereArgs, groupBy, having, orderBy);
        return readWorkTimes(cursor);
    }

    /**
     * Looks up columns by name and closes the cursor in every case. Returns an empty list when
     * nothing matches, and skips and logs a row whose dates fail to parse instead of aborting.
     */
    private static ArrayList readWorkTimes(Cursor cursor) {
        ArrayList<WorkTime> punches = new ArrayList<WorkTime>();
        try {
            int idIndex = cursor.getColumnIndex("punchId");
            int startIndex = cursor.getColumnIndex("startTime");
            int endIndex = cursor.getColumnIndex("endTime");
            int descriptionIndex = cursor.getColumnIndex("description");
            int jobIdIndex = cursor.getColumnIndex("projectId");
            int incomeIndex = cursor.getColumnIndex("income");
            int openIndex = cursor.getColumnIndex("openRecord");

            while (cursor.moveToNext()) {
                try {
                    // openRecord 1 maps to a running entry. The end time is parsed the same way as
                    // the start.
                    punches.add(new WorkTime(
                            cursor.getInt(idIndex),
                            dateFormat.parse(cursor.getString(startIndex)),
                            dateFormat.parse(cursor.getString(endIndex)),
                            cursor.getString(descriptionIndex),
                            cursor.getInt(jobIdIndex),
                            cursor.getFloat(incomeIndex),
                            cursor.getInt(openIndex) == 1));
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return punches;
    }

    public final WorkTime insertWorkTime(WorkTime insert) {
        // The id is taken from MAX(punchId) in a separate query before the insert.
        int id = nextPunchId();
        ContentValues cv = new ContentValues();
        cv.put("punchId", id);
        cv.put("startTime", dateFormat.format(insert.getStartTime()));
        cv.put("endTime", dateFormat.format(insert.getEndTime()));
        cv.put("description", insert.getDescription());
        cv.put("projectId", insert.getJobId());
        cv.put("income", insert.getIncome());
        cv.put("openRecord", insert.isRunning() ? 1 : 0);
        database.insert("WorkTimes", null, cv);
        // The caller's object is given the new id and returned, not copied.
        insert.setRecordId(id);
        refreshWidgets();
        return insert;
    }

    public final void updateWorkTime(WorkTime workTime) {
        // Parameters 1–6 follow the SET list, and 7 selects the row by punchId.
        SQLiteStatement stmt = database.compileStatement("UPDATE WorkTimes SET startTime = ?, "
                + "endTime = ?, description = ?, projectId = ?, income = ?, openRecord = ? WHERE" +
                " punchId = " + "?");
        stmt.bindString(1, dateFormat.format(workTime.getStartTime()));
        stmt.bindString(2, dateFormat.format(workTime.getEndTime()));
        String description = workTime.getDescription();
        // A null description is bound as SQL NULL, because bindString rejects null.
        if (description != null) {
            stmt.bindString(3, description);
        } else {
            stmt.bindNull(3);
        }
        stmt.bindLong(4, workTime.getJobId());
        stmt.bindDouble(5, workTime.getIncome());
        stmt.bindLong(6, workTime.isRunning() ? 1 : 0);
        stmt.bindLong(7, workTime.getRecordId());
        stmt.executeInsert();
        stmt.close();
        refreshWidgets();
    }

    /**
     * Maps each projectId to its Project for lookups by id.
     */
    public final SparseArray getProjectsById() {
        SparseArray<Project> map = new SparseArray<Project>();
        for (Object obj : getProjects()) {
            Project project = (Project) obj;
            map.put(project.getProjectId(), project);
        }
        return map;
    }

    public final ArrayList getProjects() {
        String table = "Projects";
        String[] columns = {"projectId", "name", "state", "firstHourOfDay", "firstDayOfWeek",
                "firstDayOfMonth", "biWeekShift", "fourWeekShift", "overTimePeriod",
                "hourlyCompensation", "minutesBeforeOverTime1", "hourlyCompensationOverTime1",
                "minutesBeforeOverTime2", "hourlyCompensationOverTime2", "syncCalendar",
                "roundMinutesType", "roundMinutesValue"};
        String where = null;
        String[] whereArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "projectId";
        Cursor cursor = database.query(table, columns, where, whereArgs, groupBy, having, orderBy);
        return readProjects(cursor);
    }

    public final Project getProject(int projectId) {
        String table = "Projects";
        String[] columns = {"projectId", "name", "state", "firstHourOfDay", "firstDayOfWeek",
                "firstDayOfMonth", "biWeekShift", "fourWeekShift", "overTimePeriod",
                "hourlyCompensation", "minutesBeforeOverTime1", "hourlyCompensationOverTime1",
                "minutesBeforeOverTime2", "hourlyCompensationOverTime2", "syncCalendar",
                "roundMinutesType", "roundMinutesValue"};
        String where = "(projectId = ?)";
        String[] whereArgs = new String[]{numberFormat.format(projectId)};
        String groupBy = null;
        String having = null;
        String orderBy = "projectId";
        Cursor cursor = database.query(table, columns, where, whereArgs, groupBy, having, orderBy);
        List<Project> items = readProjects(cursor);
        // Returns null when no project has this id.
        return items == null || items.size() == 0 ? null : items.get(0);
    }

    /**
     * writeProject and updateProject pair columns and Project's fields the same way, so all three
     * must change together. overTimePeriod holds an enum name, and an unknown name makes valueOf
     * throw.
     */
    private static ArrayList readProjects(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("projectId");
        int nameIndex = cursor.getColumnIndex("name");
        int stateIndex = cursor.getColumnIndex("state");
        int hourIndex = cursor.getColumnIndex("firstHourOfDay");
        int dayOfWeekIndex = cursor.getColumnIndex("firstDayOfWeek");
        int dayOfMonthIndex = cursor.getColumnIndex("firstDayOfMonth");
        int biWeekIndex = cursor.getColumnIndex("biWeekShift");
        int fourWeekIndex = cursor.getColumnIndex("fourWeekShift");
        int periodIndex = cursor.getColumnIndex("overTimePeriod");
        int hourlyIndex = cursor.getColumnIndex("hourlyCompensation");
        int perHourIndex1 = cursor.getColumnIndex("minutesBeforeOverTime1");
        int overTimeIndex1 = cursor.getColumnIndex("hourlyCompensationOverTime1");
        int perHourIndex2 = cursor.getColumnIndex("minutesBeforeOverTime2");
        int overTimeIndex2 = cursor.getColumnIndex("hourlyCompensationOverTime2");
        int syncCalIndex = cursor.getColumnIndex("syncCalendar");
        int roundModeIndex = cursor.getColumnIndex("roundMinutesType");
        int roundIndex = cursor.getColumnIndex("roundMinutesValue");

        ArrayList<Project> projects = new ArrayList<Project>();
        try {
            while (cursor.moveToNext()) {
                // Booleans are stored as 1/0, and the rounding mode as an integer code mapped by
                // Project.roundingModeFromCode.
                projects.add(new Project(
                        cursor.getInt(idIndex),
                        cursor.getString(nameIndex),
                        cursor.getInt(stateIndex) == 1,
                        cursor.getInt(hourIndex),
                        cursor.getInt(dayOfWeekIndex),
                        cursor.getInt(dayOfMonthIndex),
                        cursor.getInt(biWeekIndex) == 1,
                        cursor.getInt(fourWeekIndex),
                        TimeFrame.valueOf(cursor.getString(periodIndex)),
                        cursor.getDouble(hourlyIndex),
                        cursor.getDouble(perHourIndex1),
                        cursor.getDouble(overTimeIndex1),
                        cursor.getDouble(perHourIndex2),
                        cursor.getDouble(overTimeIndex2),
                        cursor.getString(syncCalIndex),
                        Project.roundingModeFromCode(cursor.getInt(roundModeIndex)),
                        cursor.getInt(roundIndex)));
            }
        } finally {
            closeCursor(cursor);
        }
        return projects;
    }

    /**
     * Work entries of the project go first, then the project row, so no entry keeps a dangling
     * projectId.
     */
    public final void deleteProject(int projectId) {
        database.execSQL("DELETE FROM WorkTimes WHERE projectId = ?",
                new Object[]{projectId}
        );
        database.execSQL("DELETE FROM Projects WHERE projectId = ?",
                new Object[]{projectId}
        );
        refreshWidgets();
    }

    public final void insertProject(Project project) {
        // New id is one above the highest existing id, or 0 when there are none. Ids 0 and 3 give
        // max 1, then 4.
        int max = 0;
        for (Object obj : getProjects()) {
            Project stored = (Project) obj;
            if (max <= stored.getProjectId()) {
                max = stored.getProjectId() + 1;
            }
        }
        project.setProjectId(max);
        writeProject(database, project);
        refreshWidgets();
    }

    /**
     * Static and given the connection, so it can write through any open SQLiteDatabase. It doesn't
     * broadcast to the widgets, which callers such as insertProject do.
     */
    static void writeProject(SQLiteDatabase database, Project project) {
        ContentValues cv = new ContentValues();
        cv.put("projectId", project.getProjectId());
        cv.put("name", project.getName());
        cv.put("state", project.getActive() ? 1 : 0);
        cv.put("firstHourOfDay", project.getFirstHourOfDay());
        cv.put("firstDayOfWeek", project.getFirstDayOfWeek());
        cv.put("firstDayOfMonth", project.getFirstDayOfMonth());
        cv.put("biWeekShift", project.getBiWeekShift());
        cv.put("fourWeekShift", project.getFourWeekShift());
        // The pay period is stored by enum name, which readProjects turns back with valueOf.
        cv.put("overTimePeriod", project.getPayPeriod().name());
        cv.put("hourlyCompensation", project.getHourlyRate());
        cv.put("minutesBeforeOverTime1", project.getOvertime1Minutes());
        cv.put("hourlyCompensationOverTime1", project.getOvertime1Rate());
        cv.put("minutesBeforeOverTime2", project.getOvertime2Minutes());
        cv.put("hourlyCompensationOverTime2", project.getOvertime2Rate());
        cv.put("syncCalendar", project.getSyncCalendarId());
        cv.put("roundMinutesType", project.getRoundingMode());
        cv.put("roundMinutesValue", project.getRoundMinutes());
        database.insert("Projects", null, cv);
    }

    public final void updateProject(Project project) {
        // Seventeen parameters: 1–16 follow the SET list, and 17 selects the row by projectId.
        SQLiteStatement stmt = database.compileStatement("UPDATE Projects SET name = ?, state = " + "?, firstHourOfDay = ?, firstDayOfWeek = ?, firstDayOfMonth = ?," + " biWeekShift = ?, fourWeekShift = ?, overTimePeriod = ?," + " hourlyCompensation = ?, minutesBeforeOverTime1 = ?," + " hourlyCompensationOverTime1 = ?," + " minutesBeforeOverTime2 = ?, hourlyCompensationOverTime2 = " + "?, syncCalendar = ?, roundMinutesType = ?, roundMinutesValue " + "= ? WHERE projectId = ?");

        stmt.bindString(1, project.getName());
        stmt.bindLong(2, project.getActive() ? 1 : 0);
        stmt.bindLong(3, project.getFirstHourOfDay());
        stmt.bindLong(4, project.getFirstDayOfWeek());
        stmt.bindLong(5, project.getFirstDayOfMonth());
        stmt.bindLong(6, project.getBiWeekShift() ? 1 : 0);
        stmt.bindLong(7, project.getFourWeekShift());
        stmt.bindString(8, project.getPayPeriod().name()
        );
        stmt.bindDouble(9, project.getHourlyRate());
        // The overtime minute thresholds are bound as doubles, matching readProjects, which reads
        // them with getDouble.
        stmt.bindDouble(10, project.getOvertime1Minutes());
        stmt.bindDouble(11, project.getOvertime1Rate());
        stmt.bindDouble(12, project.getOvertime2Minutes());
        stmt.bindDouble(13, project.getOvertime2Rate());
        // A null calendar id is bound as SQL NULL, because bindString rejects null.
        String syncCalendar = project.getSyncCalendarId();
        if (syncCalendar != null) {
            stmt.bindString(14, syncCalendar);
        } else {
            stmt.bindNull(14);
        }
        stmt.bindLong(15, project.getRoundingMode());
        stmt.bindLong(16, project.getRoundMinutes());
        stmt.bindLong(17, project.getProjectId());
        stmt.executeInsert();
        stmt.close();
        refreshWidgets();
    }

    public final void closeDatabase() {
        // The instance can't run queries after this.
        database.close();
    }

    /**
     * Errors from close are swallowed, so cleanup in a finally block never replaces the result or
     * the original exception.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
    }
}
