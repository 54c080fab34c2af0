/*
 * Turns the date and time chosen in a picker dialog into a punch. It reads both pickers from
 * pickerView and builds a Calendar from them with seconds set to zero. Unless that moment lies in
 * the future, it starts or stops a work period on the activity, depending on checkIn.
 */
package sp.app.myWorkClock;

import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

/**
 * Generic set listener for date and time selection dialogs
 */
final class DateTimeSetListener implements DialogInterface.OnClickListener {

	final PunchClockActivity activity;
	private final View pickerView;
	private final boolean checkIn;

	DateTimeSetListener(final PunchClockActivity i_activity, final View i_pickerView, final boolean i_checkIn) {
		activity = i_activity;
		pickerView = i_pickerView;
		checkIn = i_checkIn;
	}

	@Override
	public final void onClick(final DialogInterface dlg, final int which) {
		// Clear focus, so if the fields have modifications not yet
		// confirmed they are
		final TimePicker timePicker = (TimePicker) pickerView.findViewById(R.id.time_picker);
		final DatePicker datePicker = (DatePicker) pickerView.findViewById(R.id.date_picker);
		// Clearing focus commits any value still being edited in a picker field, so the getters
		// below read the final value rather than the one before the last edit.
		timePicker.clearFocus();
		datePicker.clearFocus();
		// Set time or return error
		final Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour().intValue());
		cal.set(Calendar.MINUTE, timePicker.getCurrentMinute().intValue());
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.YEAR, datePicker.getYear());
		cal.set(Calendar.MONTH, datePicker.getMonth());
		cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
		// A chosen time later than the current moment is rejected with a toast and nothing is
		// recorded; the current moment or any earlier time goes through.
		if (cal.after(Calendar.getInstance())) {
			Toast.makeText(activity, activity.getString(R.string.invalid_time_selected), Toast.LENGTH_LONG).show();
		} else {
			final Date date = cal.getTime();
			// checkIn true starts a work period at the chosen date, false stops one at it.
			if (checkIn) {
				PunchClockActivity.startWorkPeriod(activity, date);
			} else {
				PunchClockActivity.stopWorkPeriod(activity, date);
			}
		}
	}

}
