/*
 * Caches in static fields the open work entry, its project, the day's entries and the seconds
 * already worked on that project today, and lets subclasses draw from that cache. buildViews
 * reloads from WorkDatabase only when nothing is cached or a forced update is asked for. Timer
 * ticks therefore redraw from static state that every subclass shares.
 */
package sp.app.myWorkClock;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import sp.app.utils.TimeFrames;

public abstract class WidgetBaseMyWorkClock extends WidgetBase {
    /**
     * Null means no valid cache. loadState nulls it first, so a failed load makes the next build
     * retry.
     */
    protected static Date lastUpdate;
    protected static WorkTime currentWork;
    protected static Project currentProject;
    protected static ArrayList workTimes;
    protected static int todayTotal;

    @Override
    protected final String getUpdateAction() {
        return "sp.app.myWorkClock.Widget.UPDATE";
    }

    /**
     * Returns false on SQLiteException and leaves lastUpdate null. On success it stamps
     * lastUpdate.
     */
    private static boolean loadState(Context context) {
        lastUpdate = null;
        try {
            final WorkDatabase database = new WorkDatabase(context);
            try {
                currentWork = database.getOpenWorkTime();
                if (currentWork != null) {
                    currentProject = database.getProject(currentWork.getJobId());
                    if (currentProject != null) {
                        Calendar calendar = Calendar.getInstance();
                        // Loads every entry since the start of the current day, as computed from
                        // the project's first hour of the day.
                        workTimes = database.getWorkTimesSince(TimeFrames.getDayStart(calendar, currentProject.getFirstHourOfDay()));
                    }
                }
            } finally {
                database.closeDatabase();
            }
        } catch (SQLiteException ex) {
            return false;
        }

        int total = 0;
        if (currentWork != null && currentProject != null && workTimes != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to true. When the preference is off, the total stays 0.
            boolean displayTotal = sharedPreferences.getBoolean(context.getString(R.string.pref_widget_display_total_work_time_today_key), true);
            Date dayStart = TimeFrames.getDayStart(Calendar.getInstance(), currentProject.getFirstHourOfDay());
            if (displayTotal) {
                for (Object o : workTimes) {
                    WorkTime workTime = (WorkTime) o;
                    // Only finished entries of the open entry's job that start strictly after the
                    // day start are counted. The running entry is excluded. Example: with the day
                    // starting at 06:00, a closed 06:30–08:00 entry adds 5400 s, while one
                    // starting exactly at 06:00 is skipped by after().
                    if (!workTime.isRunning() && workTime.getJobId() == currentWork.getJobId() && workTime.getStartTime().after(dayStart)) {
                        total += workTime.getDurationSeconds();
                    }
                }
            }
        }
        todayTotal = total;
        lastUpdate = new Date();
        return true;
    }

    @Override
    protected final RemoteViews buildViews(Context context, boolean forceUpdate) {
        // Loads when the cache is empty or a reload is forced. Otherwise the cached fields are
        // reused.
        if (lastUpdate == null || forceUpdate) {
            if (!loadState(context)) {
                return null;
            }
        }
        return buildContentViews(context);
    }

    /**
     * Implementations draw from the static fields filled by loadState.
     */
    protected abstract RemoteViews buildContentViews(Context context);
}
