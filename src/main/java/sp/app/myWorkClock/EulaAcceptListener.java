/*
 * Records acceptance of the license by setting eula.accepted.1 to true, the key
 * Eula.showEulaIfNeeded checks, so the dialog is not shown again.
 */
package sp.app.myWorkClock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class EulaAcceptListener implements DialogInterface.OnClickListener
{
    private final SharedPreferences preferences;
    private final Activity activity;

    EulaAcceptListener(SharedPreferences preferences, Activity activity) 
    {
        this.preferences = preferences;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) 
    {
        // commit writes synchronously, so the flag is stored before the click returns.
        preferences.edit().putBoolean("eula.accepted.1", true).commit();

        if (activity instanceof EulaHost) {
        }
    }
}
