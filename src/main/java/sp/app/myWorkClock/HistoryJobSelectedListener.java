/*
 * Connects the history screen's job spinner to its record list. Each pick calls refreshList, which
 * does the reloading, so this listener keeps no state beyond the activity.
 */
package sp.app.myWorkClock;

import android.view.View;
import android.widget.AdapterView;

final class HistoryJobSelectedListener implements AdapterView.OnItemSelectedListener {
    final ViewHistoryActivity activity;

    HistoryJobSelectedListener(ViewHistoryActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Any new selection reloads the list. Clearing the selection leaves it unchanged.
     */
    @Override
    public final void onItemSelected(AdapterView<?> adapterview, View view, int i, long l) {
        activity.refreshList();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterview) {
    }
}
