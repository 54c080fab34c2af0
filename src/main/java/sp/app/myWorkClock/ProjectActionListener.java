/*
 * Acts on the item picked from a project's action dialog by comparing its label with localized
 * strings: Delete asks for confirmation first, and Edit opens ProjectManagementActivity for that
 * project.
 */
package sp.app.myWorkClock;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Project action click listener
 */
final class ProjectActionListener implements DialogInterface.OnClickListener {

	final ProjectsManagementActivity activity;
	private final ArrayList options;
	private final Project project;

	ProjectActionListener(final ProjectsManagementActivity i_activity, final ArrayList i_options, final Project i_project) {
		activity = i_activity;
		options = i_options;
		project = i_project;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// options holds the labels in dialog order, so which indexes it directly. A label that
		// matches neither string only dismisses the dialog.
		if (((String) options.get(which)).equals(activity.getString(R.string.delete))) {
			ProjectsManagementActivity.confirmDeleteProject(activity, project);
		} else if (((String) options.get(which)).equals(activity.getString(R.string.edit))) {
			// Show edit activity
			final Intent i = new Intent(activity, ProjectManagementActivity.class);
			// The edit screen receives the project id under EXTRA_PROJECT_ID, and its result
			// returns to this activity with request code 1.
			i.putExtra("EXTRA_PROJECT_ID", project.getProjectId());
			activity.startActivityForResult(i, 1);
		}
		dialog.dismiss();
	}

}
