/*
 * Handles messages on the thread whose looper it is bound to and refreshes the punch clock screen
 * for message code 1; other codes are ignored.
 */
package sp.app.myWorkClock;

import android.os.Handler;
import android.os.Message;

/**
 * Punch clock handler class
 */
final class PunchClockHandler extends Handler {

	final PunchClockActivity activity;

	PunchClockHandler(final PunchClockActivity i_activity) {
		activity = i_activity;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case 1:
			// Refresh the UI
			activity.updateUi();
			break;
		}
	}

}
