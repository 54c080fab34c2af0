/*
 * Punches in at the current moment when its button is tapped, through
 * PunchClockActivity.punchInNow; the view is ignored.
 */
package sp.app.myWorkClock;

import android.view.View;

/**
 * Punch in button listener
 */
final class PunchInClickListener implements View.OnClickListener {

	final PunchClockActivity activity;

	PunchInClickListener(final PunchClockActivity i_activity) {
		activity = i_activity;
	}

	@Override
	public final void onClick(final View view) {
		PunchClockActivity.punchInNow(activity);
	}

}
