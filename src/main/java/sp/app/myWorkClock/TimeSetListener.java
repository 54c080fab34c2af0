/*
 * Writes the picked hour and minute into the date button's Date tag, then refreshes the buttons
 * and recalculates hours when auto-recalculate is on.
 */
package sp.app.myWorkClock;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

final class TimeSetListener implements TimePickerDialog.OnTimeSetListener
{
    final TimeClickListener owner;
    private final View view;

    TimeSetListener(TimeClickListener owner, View view)
    {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onTimeSet(TimePicker source, int hourOfDay,
        int minute)
    {
        Date originaldate = (Date)view.getTag();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(originaldate);

        // Only hour and minute change; the date, seconds and milliseconds of the stored time are
        // kept, e.g. 09:15:30 set to 17:00 becomes 17:00:30.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        Date date = calendar.getTime();

        view.setTag(date);
        owner.activity.refreshDateTimeButtons();

        // Recalculate hours spent.
        if (owner.activity.autoRecalculate) {
            EditWorkTimeActivity.recalculate(owner.activity);
        }
    }
}
