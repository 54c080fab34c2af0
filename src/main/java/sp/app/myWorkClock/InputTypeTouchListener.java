/*
 * On any touch, switches the project name field to plain text input, forwards the event to that
 * field, and returns true so the touch is consumed.
 */
package sp.app.myWorkClock;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

final class InputTypeTouchListener implements View.OnTouchListener
{
    final ProjectManagementActivity activity;

    InputTypeTouchListener(ProjectManagementActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        activity.nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        activity.nameEdit.onTouchEvent(event);

        return true;
    }
}
