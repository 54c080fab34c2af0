/*
 * Rebuilds the report table whenever a new item is chosen in the spinner it watches; clearing the
 * selection leaves the table as it is.
 */
package sp.app.myWorkClock;

import android.view.View;
import android.widget.AdapterView;

/**
 * Selection change listener that refreshes the report table
 */
final class ReportUpdateListener implements AdapterView.OnItemSelectedListener {

	final ReportsActivity activity;

	ReportUpdateListener(final ReportsActivity i_activity) {
		activity = i_activity;
	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		activity.refreshTable();
	}

	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {
		// Do nothing.
	}

}
