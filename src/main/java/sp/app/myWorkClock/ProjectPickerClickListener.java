package sp.app.myWorkClock;

import android.view.View;

final class ProjectPickerClickListener implements View.OnClickListener
{
    final EditWorkTimeActivity activity;

    ProjectPickerClickListener(EditWorkTimeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View source)
    {
        // Fills the description field, not a project choice.
        ProjectPicker.showProjectPicker(activity, activity.descriptionEdit);
    }
}
