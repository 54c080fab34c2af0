package sp.app.myWorkClock;

import android.app.Dialog;
import android.view.View;

import java.util.Date;

/**
 * Backup by email dialog dismiss click listener
 */
final class BackupReminderDismissListener implements View.OnClickListener {

	final PunchClockActivity activity;
	private final Dialog dialog;

	BackupReminderDismissListener(final PunchClockActivity i_activity, final Dialog i_dialog) {
		activity = i_activity;
		dialog = i_dialog;
	}

	@Override
	public final void onClick(final View view) {
		// Update the last backup preference to close the box for a full cycle
		final long nowLong = new Date().getTime();
		// Unlike snooze, this overwrites the stored time with now, whatever it held before.
		activity.preferences.edit().putLong(activity.getString(R.string.pref_backup_by_email_reminder_last_backup_key), nowLong).commit();
		// Close dialog
		dialog.dismiss();
	}

}
