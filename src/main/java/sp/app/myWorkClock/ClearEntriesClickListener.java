package sp.app.myWorkClock;

import android.view.View;

/**
 * Clear time entries button listener
 */
final class ClearEntriesClickListener implements View.OnClickListener {

	final PunchClockActivity activity;

	ClearEntriesClickListener(final PunchClockActivity i_activity) {
		activity = i_activity;
	}

	@Override
	public final void onClick(final View view) {
		// Delegates to the activity's static handler; the clicked view is not used.
		PunchClockActivity.showAddPunchOutDialog(activity);
	}

}
