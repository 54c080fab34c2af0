/*
 * Saves the edited punch on click and finishes the editor only when savePunch returns true, so a
 * failed save keeps the screen open.
 */
package sp.app.myWorkClock;

import android.view.View;

final class EditWorkTimeSaveClickListener implements View.OnClickListener
{
    final EditWorkTimeActivity activity;

    EditWorkTimeSaveClickListener(EditWorkTimeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View source)
    {
        if (activity.savePunch()) {
            activity.finish();
        }
    }
}
