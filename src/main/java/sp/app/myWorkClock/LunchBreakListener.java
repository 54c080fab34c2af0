package sp.app.myWorkClock;

import android.app.AlertDialog;
import android.view.View;

import java.util.Date;

/**
 * Lunch break button press listener
 */
final class LunchBreakListener implements View.OnClickListener {

	final PunchClockActivity activity;

	LunchBreakListener(final PunchClockActivity i_activity) {
		activity = i_activity;
	}

	@Override
	public final void onClick(final View view) {
		final String[] breakValuesRaw = activity.getResources().getStringArray(R.array.lunchBreakValues);
		// Spinner positions must line up with R.array.lunchBreakValues, and each entry must parse
		// as whole minutes.
		final int breakMinutes = Integer.parseInt(breakValuesRaw[activity.lunchBreakSpinner.getSelectedItemPosition()]);
		// Check if more than the lunch break time has passed
		// since you started working
		final Date now = new Date();
		// A break as long as or longer than the time since the current start is refused; for
		// example, 30 minutes after 20 worked.
		if ((now.getTime() - activity.currentRecord.getStartTime().getTime()) <= (breakMinutes * 60 * 1000)) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setMessage(activity.getString(R.string.press_lunch_break_only_on_return_from_break));
			builder.setPositiveButton(R.string.ok, new LunchBreakDialogDismissListener(this));
			builder.show();
		} else {
			// Split time into 2 punches, one ending breakMinutes before now,
			// the other starting again now
			now.setTime(now.getTime() - (breakMinutes * 60 * 1000));
			PunchClockActivity.stopWorkPeriod(activity, now);
			now.setTime(now.getTime() + (breakMinutes * 60 * 1000));
			PunchClockActivity.startWorkPeriod(activity, now);
		}
	}

}
