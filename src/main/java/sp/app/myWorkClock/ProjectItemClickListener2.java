package sp.app.myWorkClock;

import android.content.DialogInterface;
import android.widget.EditText;

final class ProjectItemClickListener2 implements DialogInterface.OnClickListener
{
    private final EditText text;
    private final String[] choices;

    ProjectItemClickListener2(EditText text, String[] choices)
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
