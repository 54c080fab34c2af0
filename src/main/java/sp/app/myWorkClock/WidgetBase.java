/*
 * Keeps a home-screen widget provider redrawn by a repeating alarm that broadcasts the subclass's
 * update action every getIntervalSeconds seconds. Enabling the provider schedules the alarm,
 * disabling it cancels the alarm, and onUpdate restarts it before a forced redraw. onReceive sends
 * the timer action to a plain redraw and DATABASE_UPDATE to a forced one. Both go through
 * updateWidgets, which asks the subclass for one RemoteViews and pushes it to every instance of
 * the concrete provider. The alarm's PendingIntent and the AppWidgetManager are kept by the
 * subclass through the abstract getters and setters.
 */
package sp.app.myWorkClock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Calendar;

public abstract class WidgetBase extends AppWidgetProvider {
    /**
     * Serves both as the delay before the first tick and as the repeat period.
     */
    protected int getIntervalSeconds() {
        return 30;
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        scheduleAlarm(context);
    }

    private void scheduleAlarm(Context context) {
        // A stored PendingIntent marks the alarm as already set. onUpdate clears it through
        // cancelAlarm first, so that path always sets a fresh alarm.
        if (getPendingIntent() == null) {
            PendingIntent pendingIntent = getBroadcastIntent(context, getUpdateAction());
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // With the default of 30, the first tick comes 30 s from now and then repeats every 30
            // 000 ms. RTC alarms don't wake a sleeping device.
            calendar.add(Calendar.SECOND, getIntervalSeconds());
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), getIntervalSeconds() * 1000, pendingIntent);
            setPendingIntent(pendingIntent);
        }
    }

    private void cancelAlarm(Context context) {
        PendingIntent pendingIntent = getPendingIntent();
        // When nothing is stored, an intent with the same action and request code 0 is rebuilt. It
        // matches the scheduled one, so the cancel still reaches it.
        if (pendingIntent == null) {
            pendingIntent = getBroadcastIntent(context, getUpdateAction());
        }
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            // Cleared so the next scheduleAlarm call sets a new alarm.
            setPendingIntent(null);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        cancelAlarm(context);
    }

    public static PendingIntent getBroadcastIntent(Context context, String action) {
        return PendingIntent.getBroadcast(context, 0, new Intent(action), 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        try {
            // The base class dispatches the standard widget broadcasts to onUpdate, onEnabled and
            // onDisabled. If it throws a NullPointerException, handling of this broadcast stops.
            super.onReceive(context, intent);
        } catch (NullPointerException ignored) {
            return;
        }
        // Timer ticks redraw from what the subclass holds, and DATABASE_UPDATE forces a reload.
        // Any other action is left to the base class only.
        if (getUpdateAction().equals(intent.getAction())) {
            updateWidgets(context, false);
        } else if ("sp.app.myWorkClock.DATABASE_UPDATE".equals(intent.getAction())) {
            updateWidgets(context, true);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Cached so updateWidgets can skip AppWidgetManager.getInstance.
        setWidgetManager(appWidgetManager);
        // Cancelling before scheduling restarts the period from now.
        cancelAlarm(context);
        scheduleAlarm(context);
        updateWidgets(context, true);
    }

    private void updateWidgets(Context context, boolean force) {
        AppWidgetManager appWidgetManager = getWidgetManager();
        if (appWidgetManager == null) {
            setWidgetManager(AppWidgetManager.getInstance(context));
            appWidgetManager = getWidgetManager();
            if (appWidgetManager == null) {
                return;
            }
        }
        // A null result means the subclass had nothing to draw, and no widget is touched.
        RemoteViews views = buildViews(context, force);
        if (views != null) {
            int[] appWidgetIds = null;
            try {
                // getClass() is the runtime provider class, so only that provider's widgets get
                // these views.
                ComponentName comp = new ComponentName(context, getClass());
                appWidgetIds = appWidgetManager.getAppWidgetIds(comp);
            } catch (RuntimeException ignored) {
            }
            if (appWidgetIds != null) {
                for (int appWidgetId : appWidgetIds) {
                    try {
                        // A failure on one widget is swallowed so the remaining ids still update.
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        }
    }

    protected abstract AppWidgetManager getWidgetManager();

    /**
     * forceUpdate is true when the caller wants data reloaded rather than reused.
     */
    protected abstract RemoteViews buildViews(Context context, boolean forceUpdate);

    protected abstract void setPendingIntent(PendingIntent pendingIntent);

    protected abstract void setWidgetManager(AppWidgetManager appWidgetManager);

    protected abstract PendingIntent getPendingIntent();

    protected abstract String getUpdateAction();
}
