/*
 * Runs EditWorkTimeActivity.recalculate on click, so hours are recomputed on demand even when
 * auto-recalculate is off.
 */
package sp.app.myWorkClock;

import android.view.View;

final class EditWorkTimeRecalcClickListener implements View.OnClickListener
{
    final EditWorkTimeActivity activity;

    EditWorkTimeRecalcClickListener(EditWorkTimeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View source)
    {
        EditWorkTimeActivity.recalculate(activity);
    }
}
