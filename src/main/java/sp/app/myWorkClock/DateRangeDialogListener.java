/*
 * Dialog OK handler that reads a start and end date from two DatePickers in the dialog view,
 * dismisses the dialog, and runs the supplied AsyncTask with the pair as its arguments.
 */
package sp.app.myWorkClock;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

final class DateRangeDialogListener implements DialogInterface.OnClickListener {
    final ViewHistoryActivity activity;
    private final View datesView;
    private final AsyncTask longTask;

    DateRangeDialogListener(ViewHistoryActivity activity, View dialogView, AsyncTask task) {
        super();
        this.activity = activity;
        datesView = dialogView;
        longTask = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        Calendar start;
        Calendar end;

        final DatePicker startPicker = (DatePicker)datesView.findViewById(R.id.start_date);
        final DatePicker endPicker = (DatePicker)datesView.findViewById(R.id.end_date);

        // Clearing focus commits a value still being typed into a picker field before it is read.
        startPicker.clearFocus();
        endPicker.clearFocus();

        // Each Calendar is midnight at the start of the picked day. DatePicker months are
        // zero-based like GregorianCalendar's, so they pass through unchanged.
        start = new GregorianCalendar(startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth());
        end = new GregorianCalendar(endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth());
        dialog.dismiss();
        longTask.execute(new Calendar[]{start, end});
    }
}
