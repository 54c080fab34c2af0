/*
 * Button listener that closes the dialog it belongs to, whichever button was pressed.
 */
package sp.app.utils;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
