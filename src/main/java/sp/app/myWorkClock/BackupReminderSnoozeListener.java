package sp.app.myWorkClock;

import android.app.Dialog;
import android.text.format.DateUtils;
import android.view.View;

/**
 * Backup by email dialog snooze click listener
 */
final class BackupReminderSnoozeListener implements View.OnClickListener {

	final PunchClockActivity activity;
	private final Dialog dialog;

	BackupReminderSnoozeListener(final PunchClockActivity i_activity, final Dialog i_dialog) {
		activity = i_activity;
		dialog = i_dialog;
	}

	@Override
	public final void onClick(final View view) {
		// Update the last backup preference by adding 1 day of grace period until the next popup
		// The day is added to the stored time rather than to now, so snoozes stack; a missing value
		// starts from 0.
		final long nowLong = activity.preferences.getLong(activity.getString(R.string.pref_backup_by_email_reminder_last_backup_key), 0) + DateUtils.DAY_IN_MILLIS;
		activity.preferences.edit().putLong(activity.getString(R.string.pref_backup_by_email_reminder_last_backup_key), nowLong).commit();
		// Close dialog
		dialog.dismiss();
	}

}
