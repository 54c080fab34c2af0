/*
 * Remembers the chosen report time frame by saving the spinner position under the last-selected
 * preference key, then rebuilds the report table. The stored value is a position, so it depends on
 * the spinner's item order staying fixed.
 */
package sp.app.myWorkClock;

import android.view.View;
import android.widget.AdapterView;

/**
 * Spinner time frame selection listener
 */
final class TimeFrameSelectedListener implements AdapterView.OnItemSelectedListener {

	final ReportsActivity activity;

	TimeFrameSelectedListener(final ReportsActivity i_activity) {
		activity = i_activity;
	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Save default selected position
		activity.preferences.edit().putInt(activity.getString(R.string.pref_last_selected_report_time_frame), position).commit();
		// Done
		activity.refreshTable();
	}

	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {
		// Do nothing.
	}

}
