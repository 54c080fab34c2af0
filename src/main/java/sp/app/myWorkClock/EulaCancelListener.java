/*
 * Finishes the activity when the license dialog is cancelled, for example with the back key,
 * treating it like a refusal.
 */
package sp.app.myWorkClock;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaCancelListener implements DialogInterface.OnCancelListener
{
    private final Activity activity;

    EulaCancelListener(Activity activity) 
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) 
    {
        activity.finish();
    }
}
