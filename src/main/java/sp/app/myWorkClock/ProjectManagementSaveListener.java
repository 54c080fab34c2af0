/*
 * Same behaviour as the done listener: saveProject runs, and the screen is finished only if it
 * reports success.
 */
package sp.app.myWorkClock;

import android.view.View;

final class ProjectManagementSaveListener implements View.OnClickListener
{
    final ProjectManagementActivity activity;

    ProjectManagementSaveListener(ProjectManagementActivity activity)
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
