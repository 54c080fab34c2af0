package sp.app.myWorkClock;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Backup restore dialog listener.
 */
final class RestoreBackupListener implements DialogInterface.OnClickListener {

	final PunchClockActivity activity;
	private final ArrayList backupFiles;

	RestoreBackupListener(final PunchClockActivity i_activity, final ArrayList i_backupFiles) {
		activity = i_activity;
		backupFiles = i_backupFiles;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// which indexes backupFiles, so the list order must match the dialog items.
		final File dbFile = (File) backupFiles.get(which);
		Exception e = null;
		try {
			// The app's own PunchClock.db, where DatabaseHelper opens it.
			final File data = activity.getDatabasePath("PunchClock.db");
			// The backup is copied beside it first, so a failed copy leaves the live database whole.
			final File restored = new File(data.getPath() + ".restore");
			// Create same parent directories
			final File parent = data.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			// Copy database file
			FileChannel src = null;
			FileChannel dst = null;
			try {
				src = new FileInputStream(dbFile).getChannel();
				dst = new FileOutputStream(restored).getChannel();
				dst.transferFrom(src, 0, src.size());
			} finally {
				if (src != null) {
					src.close();
				}
				if (dst != null) {
					dst.close();
				}
			}
			// Delete file if exists, then put the whole copy in its place
			if (data.exists()) {
				data.delete();
			}
			if (!restored.renameTo(data)) {
				throw new IOException("Cannot replace " + data);
			}
		} catch (final Exception ex) {
			// Any failure is held so that one toast reports the outcome. The refresh below runs in
			// both cases.
			e = ex;
		}
		if (e != null) {
			Toast.makeText(activity, activity.getString(R.string.restore_failed), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} else {
			Toast.makeText(activity, activity.getString(R.string.restore_done), Toast.LENGTH_LONG).show();
		}
		// Refresh
		activity.refreshTotals();
		activity.updateUi();
	}

}
