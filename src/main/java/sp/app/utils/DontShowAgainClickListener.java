/*
 * Click handler for "No, thanks": it saves true under "dontshowagain" through the editor,
 * committing at once, then closes the dialog; with a null editor nothing is saved but the dialog
 * still closes.
 */
package sp.app.utils;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class DontShowAgainClickListener
		implements 
				View.OnClickListener {
	
	private final SharedPreferences.Editor editor;
	private final Dialog dialog;
	
	DontShowAgainClickListener(final SharedPreferences.Editor editor, final Dialog dialog) {
		this.editor = editor;
		this.dialog = dialog;
	}
	
	@Override
    public final void onClick(final View v) {
        
		if (editor != null) {
			editor.putBoolean("dontshowagain", true);
			editor.commit();
		}
		
        dialog.dismiss();
    }
}
