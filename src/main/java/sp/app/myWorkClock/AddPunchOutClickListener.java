/*
 * Routes a tap on the add-punch-out button to PunchClockActivity.showAddPunchOutDialog for the
 * activity given at construction; the tapped view is ignored.
 */
package sp.app.myWorkClock;

import android.view.View;

/**
 * Add punch out button listener
 */
final class AddPunchOutClickListener implements View.OnClickListener {

	final PunchClockActivity activity;

	AddPunchOutClickListener(final PunchClockActivity i_activity) {
		activity = i_activity;
	}

	@Override
	public final void onClick(final View view) {
		PunchClockActivity.showAddPunchOutDialog(activity);
	}

}
