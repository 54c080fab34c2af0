/*
 * Loads previously used descriptions from WorkDatabase and shows them in a list dialog with a
 * Cancel button, giving DescriptionItemClickListener the EditText to fill.
 */
package sp.app.myWorkClock;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Shows a dialog to pick a previously used description.
 */
public final class DescriptionPicker
{
    public static void showDescriptionPicker(Context context, EditText descriptionEdit)
    {
        // Read description data from database.
        WorkDatabase database = null;
        ArrayList<String> descriptions = null;

        try {
            database = new WorkDatabase(context);
            descriptions = database.getDescriptions();
        } finally {
            if (database != null) {
                try {
                    database.closeDatabase();
                } catch (Exception e) {
                    // Ignored.
                }
            }
        }

        if (descriptions != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setNegativeButton(R.string.cancel, new DismissListener());
            // One array backs both the dialog items and the listener, so positions line up; an
            // empty list still shows a dialog with only Cancel.
            String[] descriptionList = descriptions.toArray(
                new String[descriptions.size()]);
            builder.setItems(descriptionList,
                new DescriptionItemClickListener(descriptionEdit, descriptionList));
            builder.show();
        }
    }
}
