/*
 * Dialog click handler that forwards any button press to ViewHistoryActivity.startBulkDelete with
 * the activity given at construction.
 */
package sp.app.myWorkClock;

import android.content.DialogInterface;

final class BulkDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ViewHistoryActivity activity;

    BulkDeleteConfirmListener(ViewHistoryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        ViewHistoryActivity.startBulkDelete(activity);
    }
}
