package sp.app.myWorkClock;

import android.view.View;

/**
 * Export button listener
 */
final class ExportClickListener implements View.OnClickListener {

	final PunchClockActivity activity;

	ExportClickListener(final PunchClockActivity i_activity) {
		activity = i_activity;
	}

	@Override
	public final void onClick(final View view) {
		// Delegates to the activity's static handler; the clicked view is not used.
		PunchClockActivity.punchOutNow(activity);
	}

}
