/*
 * Recomputes the editor's displayed income when a job is picked and autoRecalculate is set,
 * because the job's pay rules decide the income.
 */
package sp.app.myWorkClock;

import android.view.View;
import android.widget.AdapterView;

final class EditWorkTimeJobSelectedListener implements AdapterView.OnItemSelectedListener
{
    final EditWorkTimeActivity activity;

    EditWorkTimeJobSelectedListener(EditWorkTimeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view,
        int position, long id)
    {
        // Recalculate hours spent.
        if (activity.autoRecalculate) {
            EditWorkTimeActivity.recalculate(activity);
        }
    }

    /**
     * Nothing to recompute when the selection is cleared.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> arg0)
    {
        // Do nothing.
    }
}
