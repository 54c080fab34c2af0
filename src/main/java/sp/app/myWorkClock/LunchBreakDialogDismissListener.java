/*
 * Closes the dialog whose button it is attached to; LunchBreakListener uses it for the OK button
 * of its warning that the break was pressed too early.
 */
package sp.app.myWorkClock;

import android.content.DialogInterface;

/**
 * Dismiss listener for dialog, used by other listener.
 */
final class LunchBreakDialogDismissListener implements DialogInterface.OnClickListener {

	final LunchBreakListener parent;

	LunchBreakDialogDismissListener(final LunchBreakListener i_parent) {
		parent = i_parent;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}

}
