/*
 * Finishes the work-time editor when clicked, leaving the record unsaved because savePunch is
 * never called on this path.
 */
package sp.app.myWorkClock;

import android.view.View;

final class EditWorkTimeCancelClickListener implements View.OnClickListener
{
    final EditWorkTimeActivity activity;

    EditWorkTimeCancelClickListener(EditWorkTimeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View source)
    {
        activity.finish();
    }
}
