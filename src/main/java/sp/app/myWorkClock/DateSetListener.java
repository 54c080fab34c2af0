/*
 * Writes the date picked in the dialog into the button's Date tag while keeping its time of day,
 * then refreshes the buttons and recalculates hours when auto-recalculate is on.
 */
package sp.app.myWorkClock;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

final class DateSetListener implements DatePickerDialog.OnDateSetListener
{
    final DateClickListener owner;
    private final View view;

    DateSetListener(DateClickListener owner, View view)
    {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onDateSet(DatePicker source, int year, int monthOfYear,
        int dayOfMonth)
    {
        Date originaldate = (Date)view.getTag();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(originaldate);

        // Calendar defers recomputation until getTime, so setting year, month and day in this
        // order cannot roll over, e.g. the 31st of one month changed to the 28th of February.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        Date date = calendar.getTime();

        view.setTag(date);
        owner.activity.refreshDateTimeButtons();

        // Recalculate hours spent.
        if (owner.activity.autoRecalculate) {
            EditWorkTimeActivity.recalculate(owner.activity);
        }
    }
}
