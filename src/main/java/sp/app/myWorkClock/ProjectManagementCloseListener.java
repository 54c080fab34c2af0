/*
 * Finishes the project management screen on click; like the cancel listener, it does not call
 * saveProject.
 */
package sp.app.myWorkClock;

import android.view.View;

final class ProjectManagementCloseListener implements View.OnClickListener
{
    final ProjectManagementActivity activity;

    ProjectManagementCloseListener(ProjectManagementActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View source)
    {
        activity.finish();
    }
}
