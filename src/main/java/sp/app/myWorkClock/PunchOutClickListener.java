/*
 * Punches out at the current moment when its button is tapped, through
 * PunchClockActivity.punchOutNow; the view is ignored.
 */
package sp.app.myWorkClock;

import android.view.View;

/**
 * Punch out button listener
 */
final class PunchOutClickListener implements View.OnClickListener {

	final PunchClockActivity activity;

	PunchOutClickListener(final PunchClockActivity i_activity) {
		activity = i_activity;
	}

	@Override
	public final void onClick(final View view) {
		PunchClockActivity.punchOutNow(activity);
	}

}
