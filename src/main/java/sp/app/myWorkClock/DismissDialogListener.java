package sp.app.myWorkClock;

import android.content.DialogInterface;

/**
 * Generic action dismiss listener that dismisses dialog without any action
 * handling.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {

	final PunchClockActivity activity;

	DismissDialogListener(final PunchClockActivity i_activity) {
		activity = i_activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Closes the dialog with no other effect, whichever button calls it.
		dialog.dismiss();
	}

}
