/*
 * Opens the action dialog for a tapped project row; taps are ignored while the list has no
 * adapter.
 */
package sp.app.myWorkClock;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * Project item click listener
 */
final class ProjectItemClickListener implements AdapterView.OnItemClickListener {

	final ProjectsManagementActivity activity;

	ProjectItemClickListener(final ProjectsManagementActivity i_activity) {
		activity = i_activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Retrieve project
		if (parent.getAdapter() != null) {
			// Retrieve item
			final Map map = (Map) parent.getItemAtPosition(position);
			// Each row's item is a Map whose ITEM_PROJECT entry holds the Project; any other item
			// type makes these casts throw.
			final Project project = (Project) map.get("ITEM_PROJECT");
			// Show actions
			ProjectsManagementActivity.showActions(activity, project);
		}
	}

}
