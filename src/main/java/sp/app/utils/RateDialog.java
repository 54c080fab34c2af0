/*
 * Builds and shows a rating prompt in code: a message and three buttons stacked in a vertical
 * layout inside a plain Dialog. Each button gets a listener holding the same dialog, so any choice
 * closes it; only "No, thanks" writes the dontshowagain flag through the editor, and "Remind me
 * later" stores nothing.
 */
package sp.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RateDialog {
	
	public static void showRateDialog(
			final Context context,
			final SharedPreferences.Editor editor,
			final String appShortName) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle("Rate " + appShortName);
		
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv = new TextView(context);
		tv.setText("If you enjoy using " + appShortName 
				+ ", please take a moment to rate it. Thanks for your support!");
		// Width is in pixels, not density-independent units.
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);
		
		Button b1 = new Button(context);
		b1.setText("Rate " + appShortName);
		b1.setOnClickListener(new RateClickListener(context, dialog));
		ll.addView(b1);
		
		Button b2 = new Button(context);
		b2.setText("Remind me later");
		b2.setOnClickListener(new DismissClickListener(dialog));
		ll.addView(b2);
		
		Button b3 = new Button(context);
		b3.setText("No, thanks");
		b3.setOnClickListener(new DontShowAgainClickListener(editor, dialog));
		ll.addView(b3);
		
		dialog.setContentView(ll);        
		dialog.show();        
	}
}
