/*
 * Confirmation handler that deletes one record by its record id, refreshes the history list, and
 * always closes the database handle, even when the delete throws.
 */
package sp.app.myWorkClock;

import android.content.DialogInterface;

final class DeleteWorkTimeListener implements DialogInterface.OnClickListener {
    final ViewHistoryActivity activity;
    private final WorkTime workTime;

    DeleteWorkTimeListener(ViewHistoryActivity activity, WorkTime workTime) {
        super();
        this.activity = activity;
        this.workTime = workTime;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        final WorkDatabase db = new WorkDatabase(activity);
        try {
            db.deleteWorkTime(workTime.getRecordId());
            activity.refreshList();
        } finally {
            db.closeDatabase();
        }
    }
}
