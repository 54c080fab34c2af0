/*
 * Saves the lunch break length chosen in a spinner as a string preference, so the choice is kept
 * for later use.
 */
package sp.app.myWorkClock;

import android.view.View;
import android.widget.AdapterView;

/**
 * Lunch break spinner change listener.
 */
final class LunchBreakSelectedListener implements AdapterView.OnItemSelectedListener {

	final PunchClockActivity activity;

	LunchBreakSelectedListener(final PunchClockActivity i_activity) {
		activity = i_activity;
	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The spinner position indexes R.array.lunchBreakValues directly, so the spinner's items
		// must follow that array's order; for example, position 2 stores the array's third entry.
		final String[] breakValuesRaw = activity.getResources().getStringArray(R.array.lunchBreakValues);
		activity.preferences.edit().putString(activity.getString(R.string.pref_lunch_break_length_value), breakValuesRaw[position]).commit();
	}

	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {
		// Do nothing.
	}

}
