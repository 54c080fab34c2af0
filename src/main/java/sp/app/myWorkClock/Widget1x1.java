package sp.app.myWorkClock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.Date;

/**
 * Widget to allow punching in directly from the homescreen
 *
 */
public class Widget1x1 extends WidgetBaseMyWorkClock
{
    /**
     * Get the widget manager for this widget
     */
    @Override
    protected final AppWidgetManager getWidgetManager()
    {
        // Static per class, separate from Widget's fields, so both widget sizes can be active at
        // once.
        return appWidgetManager;
    }

    /**
     * Set the widget manager for this widget
     */
    @Override
    protected final void setWidgetManager(AppWidgetManager manager)
    {
        appWidgetManager = manager;
    }

    /**
     * Get the pending intent for this widget
     */
    @Override
    protected final PendingIntent getPendingIntent()
    {
        return pendingIntent;
    }

    /**
     * Set the pending intent for this widget
     */
    @Override
    protected final void setPendingIntent(PendingIntent intent)
    {
        pendingIntent = intent;
    }

    /**
     * Receive an intent - do punch in/out events
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);

        // Suffixed action strings keep these broadcasts apart from the larger widget's PUNCH_IN
        // and PUNCH_OUT.
        if ("sp.app.myWorkClock.Widget.PUNCH_IN_1x1".equals(intent.getAction()))
        {
            WorkTime.clockIn(context, new Date(), true);
        }
        else if ("sp.app.myWorkClock.Widget.PUNCH_OUT_1x1".equals(intent.getAction()))
        {
            WorkTime.clockOut(context, new Date(), true);
        }
    }

    /**
     * Build the views displayed by the widget
     */
    @Override
    protected final RemoteViews buildContentViews(Context context)
    {
        RemoteViews remoteViews;
        SharedPreferences sharedPreferences;
        boolean requireConfirmation;
        PendingIntent confirmationPendingIntent;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        requireConfirmation =
            sharedPreferences.getBoolean(
                context.getString(R.string.pref_widget_require_confirmation_on_punch_key), false);

        confirmationPendingIntent =
            PendingIntent.getActivity(context, 0, new Intent(context, WidgetConfirmationActivity.class), 0);

        // Create a RemoteViews object
        // This wrapper class allows the code to modify the UI of another app
        //
        // If we're off work

        if (currentWork == null)
        {
            // Set the view to display the "Punch In" button
            remoteViews =
                new RemoteViews(context.getPackageName(), R.layout.widget_1x1_punched_out);

            // Same confirmation rule as the larger widget; with confirmation on, both states open
            // the confirmation screen.
            if (requireConfirmation == false)
            {
                // Call the punch in action
                remoteViews.setOnClickPendingIntent(R.id.buttonPunch,
                    Widget.getBroadcastIntent(context, "sp.app.myWorkClock.Widget.PUNCH_IN_1x1"));
            }
            else
            {
                remoteViews.setOnClickPendingIntent(R.id.buttonPunch, confirmationPendingIntent);
            }
        }
        else
        {
            // We're not off work - set view to display "Punch Out" button
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_1x1_punched_in);

            // The 1x1 layout gets no job name or elapsed time, only the button and the layout
            // click.
            if (requireConfirmation == false)
            {
                remoteViews.setOnClickPendingIntent(R.id.buttonPunch,
                    Widget.getBroadcastIntent(context, "sp.app.myWorkClock.Widget.PUNCH_OUT_1x1"));
            }
            else
            {
                remoteViews.setOnClickPendingIntent(R.id.buttonPunch, confirmationPendingIntent);
            }
        }

        // Tell the widget to open PunchClockActivity when "layout" is pressed
        remoteViews.setOnClickPendingIntent(R.id.widgetLayout,  PendingIntent.getActivity(context, 0, new Intent(context, PunchClockActivity.class), 0));

        return remoteViews;
    }

    /**
     * Get the delay between widget refresh calls
     */
    @Override
    protected final int getIntervalSeconds()
    {
        // Only this widget overrides the refresh interval. Widget uses the base class value.
        return 54600;
    }

    /**
     * Stored pending intent
     */
    static PendingIntent pendingIntent;

    /**
     * Stored appWidgetManager
     */
    static AppWidgetManager appWidgetManager;
}
