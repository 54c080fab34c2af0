package sp.app.myWorkClock;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

final class HistoryItemClickListener implements AdapterView.OnItemClickListener {
    final ViewHistoryActivity activity;

    HistoryItemClickListener(ViewHistoryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Expects an adapter whose rows are maps holding the WorkTime under "ITEM_DATA".
        // Without an adapter the click is ignored.
        if (parent.getAdapter() != null) {
            final Map<String, WorkTime> item = (Map<String, WorkTime>) parent.getAdapter().getItem(position);
            final WorkTime workTime = item.get("ITEM_DATA");
            activity.showRecordMenu(workTime);
        }
    }
}
