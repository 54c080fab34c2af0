/*
 * Carries out a confirmed project deletion: whichever dialog button it is attached to, it passes
 * the project captured at construction to ProjectsManagementActivity.deleteProject and ignores the
 * button index.
 */
package sp.app.myWorkClock;

import android.content.DialogInterface;

/**
 * Project delete dialog click listener
 */
final class DeleteProjectListener implements DialogInterface.OnClickListener {

	final ProjectsManagementActivity activity;
	private final Project project;

	DeleteProjectListener(final ProjectsManagementActivity i_activity, final Project i_project) {
		activity = i_activity;
		project = i_project;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		ProjectsManagementActivity.deleteProject(activity, project);
	}

}
