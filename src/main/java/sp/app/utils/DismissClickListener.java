/*
 * Click handler that only closes the dialog it was given; RateDialog uses it for "Remind me
 * later".
 */
package sp.app.utils;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener
		implements 
				View.OnClickListener {
	
	private final Dialog dialog;
	
	DismissClickListener(final Dialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(final View v) {
        dialog.dismiss();
    }
}
