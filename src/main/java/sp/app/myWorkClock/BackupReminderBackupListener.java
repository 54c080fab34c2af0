package sp.app.myWorkClock;

import android.app.Dialog;
import android.view.View;

import java.util.Date;

/**
 * Backup by email dialog backup click listener
 */
final class BackupReminderBackupListener implements View.OnClickListener {

	final PunchClockActivity activity;
	private final Dialog dialog;

	BackupReminderBackupListener(final PunchClockActivity i_activity, final Dialog i_dialog) {
		activity = i_activity;
		dialog = i_dialog;
	}

	@Override
	public final void onClick(final View view) {
		// Backup and email backup
		activity.backupAndEmail();
		// Update the last backup preference
		final long nowLong = new Date().getTime();
		// The time is taken after backupAndEmail returns and is stored as epoch milliseconds.
		activity.preferences.edit().putLong(activity.getString(R.string.pref_backup_by_email_reminder_last_backup_key), nowLong).commit();
		// Close dialog
		dialog.dismiss();
	}

}
