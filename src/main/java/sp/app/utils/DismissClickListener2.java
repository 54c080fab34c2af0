package sp.app.utils;

import android.content.DialogInterface;

/**
 * Closes the dialog it is attached to when a button is pressed.
 */
final class DismissClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
