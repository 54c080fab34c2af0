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
public class Widget extends WidgetBaseMyWorkClock
{
    /**
     * Get the widget manager for this widget
     */
    @Override
    protected final AppWidgetManager getWidgetManager()
    {
        // The fields are static per class. Widget and Widget1x1 each keep their own manager and
        // intent, so the two widget sizes do not overwrite each other.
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

        // The action strings must match the ones passed to getBroadcastIntent below. Widget1x1
        // uses different strings, so each class reacts only to its own buttons.
        if ("sp.app.myWorkClock.Widget.PUNCH_IN".equals(intent.getAction()))
        {
            WorkTime.clockIn(context, new Date(), true);
        }
        else if ("sp.app.myWorkClock.Widget.PUNCH_OUT".equals(intent.getAction()))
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
        // currentWork being null means the user is not punched in.
        RemoteViews remoteViews;
        SharedPreferences sharedPreferences;
        boolean requireConfirmation;
        boolean multipleJobsEnabled;
        PendingIntent confirmationPendingIntent;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        requireConfirmation =
            sharedPreferences.getBoolean(
                context.getString(R.string.pref_widget_require_confirmation_on_punch_key), false);
        multipleJobsEnabled =
            sharedPreferences.getBoolean(context.getString(R.string.pref_multiple_jobs_key), false);

        // Both activity PendingIntents use request code 0. They stay distinct because their
        // intents target different activities.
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
                new RemoteViews(context.getPackageName(), R.layout.widget_punched_out);

            // With confirmation required, punching in and out both open the same confirmation
            // screen.
            if (requireConfirmation == false)
            {
                // Call the punch in action
                remoteViews.setOnClickPendingIntent(R.id.buttonPunch,
                    getBroadcastIntent(context, "sp.app.myWorkClock.Widget.PUNCH_IN"));
            }
            else
            {
                remoteViews.setOnClickPendingIntent(R.id.buttonPunch, confirmationPendingIntent);
            }
        }
        else
        {
            // We're not off work - set view to display "Punch Out" button and update time on the job
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_punched_in);

            if (requireConfirmation == false)
            {
                remoteViews.setOnClickPendingIntent(R.id.buttonPunch,
                    getBroadcastIntent(context, "sp.app.myWorkClock.Widget.PUNCH_OUT"));
            }
            else
            {
                remoteViews.setOnClickPendingIntent(R.id.buttonPunch, confirmationPendingIntent);
            }

            // Display the project name if we're in multiple-job mode
            if (currentProject != null && multipleJobsEnabled == true)
            {
                remoteViews.setTextViewText(R.id.textViewWidgetLabel, currentProject.getName());
            }

            // The elapsed time is fixed when the views are built and changes only when they are
            // rebuilt.
            remoteViews.setTextViewText(R.id.time_at_work,
                PunchClockActivity.formatDuration(context, currentWork.getStartTime(), new Date(), todayTotal));
        }

        // Tell the widget to open PunchClockActivity when "layout" is pressed
        remoteViews.setOnClickPendingIntent(R.id.widgetLayout, PendingIntent.getActivity(context, 0, new Intent(context, PunchClockActivity.class), 0));

        return remoteViews;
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
