/*
 * Finishes the activity when the user refuses the license; acceptance stays unrecorded, so the
 * dialog appears again next time.
 */
package sp.app.myWorkClock;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaRefuseListener implements DialogInterface.OnClickListener
{
    private final Activity activity;

    EulaRefuseListener(Activity activity) 
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) 
    {
        activity.finish();
    }
}
