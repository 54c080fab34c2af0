/*
 * Cancel handler for the widget confirmation screen: it dismisses the dialog and finishes the
 * activity without clocking in or out.
 */
package sp.app.myWorkClock;

import android.content.DialogInterface;

final class WidgetConfirmationDismissListener implements DialogInterface.OnClickListener {
    final WidgetConfirmationActivity activity;

    WidgetConfirmationDismissListener(WidgetConfirmationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
        activity.finish();
    }
}
