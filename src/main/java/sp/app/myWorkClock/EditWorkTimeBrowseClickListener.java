/*
 * Opens the description picker from the record editor, so the chosen earlier description lands in
 * the editor's description field.
 */
package sp.app.myWorkClock;

import android.view.View;

final class EditWorkTimeBrowseClickListener implements View.OnClickListener
{
    final EditWorkTimeActivity activity;

    EditWorkTimeBrowseClickListener(EditWorkTimeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View source)
    {
        DescriptionPicker.showDescriptionPicker(activity, activity.descriptionEdit);
    }
}
