/*
 * Opens a date picker preset to the Date stored in the clicked button's tag and hands that button
 * to DateSetListener, which writes the chosen date back.
 */
package sp.app.myWorkClock;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

final class DateClickListener implements View.OnClickListener
{
    final EditWorkTimeActivity activity;

    DateClickListener(EditWorkTimeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View source)
    {
        // The tag must already hold a Date; Calendar.MONTH is zero-based, matching the month
        // DatePickerDialog takes.
        Date originaldate = (Date)source.getTag();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(originaldate);

        // Show date picker dialog.
        new DatePickerDialog(activity, 
            new DateSetListener(this, source), 
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show();
    }
}
