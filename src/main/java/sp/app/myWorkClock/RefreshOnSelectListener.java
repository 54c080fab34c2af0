/*
 * Refreshes the punch clock screen whenever a new item is selected in the spinner it watches;
 * clearing the selection does nothing.
 */
package sp.app.myWorkClock;

import android.view.View;
import android.widget.AdapterView;

/**
 * New selection event listener, used for refreshing project data.
 */
final class RefreshOnSelectListener implements AdapterView.OnItemSelectedListener {

	final PunchClockActivity activity;

	RefreshOnSelectListener(final PunchClockActivity i_activity) {
		activity = i_activity;
	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The order is save, then recompute totals, then redraw, so the redraw shows the newly
		// computed totals.
		activity.saveRecord();
		activity.refreshTotals();
		activity.updateUi();
	}

	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {
		// Do nothing.
	}

}
