/*
 * Saves the project on click and finishes the screen only when saveProject returns true; otherwise
 * the screen stays open for correction.
 */
package sp.app.myWorkClock;

import android.view.View;

final class ProjectManagementDoneListener implements View.OnClickListener
{
    final ProjectManagementActivity activity;

    ProjectManagementDoneListener(ProjectManagementActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View source)
    {
        if (activity.saveProject()) {
            activity.finish();
        }
    }
}
