/*
 * Routes a tap on the add-punch-in button to PunchClockActivity.showAddPunchInDialog for the
 * activity given at construction; the tapped view is ignored.
 */
package sp.app.myWorkClock;

import android.view.View;

/**
 * Add punch in button listener
 */
final class AddPunchInClickListener implements View.OnClickListener {

	final PunchClockActivity activity;

	AddPunchInClickListener(final PunchClockActivity i_activity) {
		activity = i_activity;
	}

	@Override
	public final void onClick(final View view) {
		PunchClockActivity.showAddPunchInDialog(activity);
	}

}
