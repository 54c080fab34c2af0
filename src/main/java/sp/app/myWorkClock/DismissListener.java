/*
 * Dismisses the dialog on a button click, whichever button it is attached to.
 */
package sp.app.myWorkClock;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
