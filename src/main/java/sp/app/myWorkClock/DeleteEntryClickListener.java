package sp.app.myWorkClock;

import android.view.View;

/**
 * Delete project time entry button listener
 */
final class DeleteEntryClickListener implements View.OnClickListener {

	final PunchClockActivity activity;

	DeleteEntryClickListener(final PunchClockActivity i_activity) {
		activity = i_activity;
	}

	@Override
	public final void onClick(final View view) {
		// Delegates to the activity's static handler; the clicked view is not used.
		PunchClockActivity.showAddPunchInDialog(activity);
	}

}
