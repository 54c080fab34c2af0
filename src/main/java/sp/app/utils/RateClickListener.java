/*
 * Click handler for the rate button: it opens the store listing for this app's package through a
 * market: URI and then closes the dialog.
 */
package sp.app.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class RateClickListener
		implements 
				View.OnClickListener {
	
	private final Context context;
	private final Dialog dialog;
	
	RateClickListener(final Context context, final Dialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}
	
	@Override
    public final void onClick(final View v) {
        // If no installed app handles the market: scheme the exception is dropped, and the dialog
        // still closes below.
        try {
        	final String uri = 
        			"market://details?id=" + context.getApplicationContext().getPackageName();
        	context.startActivity(new Intent(Intent.ACTION_VIEW, 
        			Uri.parse(uri)));
        }
        catch (ActivityNotFoundException e)  {
            // Device does not support Google Play Store
        }
        
        dialog.dismiss();
    }
}
