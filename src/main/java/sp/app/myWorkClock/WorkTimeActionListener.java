/*
 * Handler for a list dialog of actions on one record. It looks up the clicked index in items and
 * compares that label with the localized delete and edit strings to start the delete confirmation
 * or the edit flow. Any other label only dismisses the dialog.
 */
package sp.app.myWorkClock;

import android.content.DialogInterface;

import java.util.ArrayList;

final class WorkTimeActionListener implements DialogInterface.OnClickListener {
    final ViewHistoryActivity activity;
    private final ArrayList items;
    private final WorkTime workTime;

    WorkTimeActionListener(ViewHistoryActivity activity, ArrayList list, WorkTime workTime) {
        super();
        this.activity = activity;
        items = list;
        this.workTime = workTime;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        if (((String) items.get(i)).equals(activity.getString(R.string.delete)))
            ViewHistoryActivity.confirmDeleteRecord(activity, workTime);
        else if (((String) items.get(i)).equals(activity.getString(R.string.edit)))
            ViewHistoryActivity.editRecord(activity, workTime);
        dialog.dismiss();
    }
}
