/*
 * Closes the bulk-delete confirmation dialog without calling the activity, so pressing this button
 * deletes nothing and the data stays as it was.
 */
package sp.app.myWorkClock;

import android.content.DialogInterface;

/**
 * Only dismisses the dialog, whichever button was pressed.
 */
final class BulkDeleteCancelListener implements DialogInterface.OnClickListener {
    final ViewHistoryActivity activity;

    BulkDeleteCancelListener(ViewHistoryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
