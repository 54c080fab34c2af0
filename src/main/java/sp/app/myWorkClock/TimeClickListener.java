/*
 * Opens a time picker for the date button paired with the clicked time button, preset to that
 * button's Date, and passes the date button to TimeSetListener.
 */
package sp.app.myWorkClock;

import android.app.TimePickerDialog;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

final class TimeClickListener implements View.OnClickListener
{
    final EditWorkTimeActivity activity;

    TimeClickListener(EditWorkTimeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View source)
    {
        // Time buttons hold no Date of their own; only the start time button maps to the start
        // date button, and every other source maps to the end date button.
        View source2 = (source.getId() == activity.startTimeButton.getId())
                ? activity.startDateButton
                : activity.endDateButton;
        Date originaldate = (Date) source2.getTag();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(originaldate);

        // Show time picker dialog.
        // Set 24-hour view depending on the preference.
        boolean use24hours = activity.preferences.getBoolean(
            activity.getString(R.string.pref_use_24hour_format_key), true);

        new TimePickerDialog(activity, new TimeSetListener(this, source2),
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            use24hours).show();
    }
}
