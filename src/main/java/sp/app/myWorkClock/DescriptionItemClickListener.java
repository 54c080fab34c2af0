/*
 * Fills an edit field with the description the user taps in the picker's list, then closes the
 * picker.
 */
package sp.app.myWorkClock;

import android.content.DialogInterface;
import android.widget.EditText;

final class DescriptionItemClickListener implements DialogInterface.OnClickListener
{
    private final EditText text;
    /**
     * Must be the very array given to setItems, or a tap would write a different text.
     */
    private final String[] choices;

    DescriptionItemClickListener(EditText text, String[] choices)
    {
        this.text = text;
        this.choices = choices;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // which indexes the array passed to setItems.
        text.setText(choices[which]);
        dialog.dismiss();
    }
}
