/*
 * Makes the description field editable with the keyboard on touch.
 */
package sp.app.myWorkClock;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener to show system keyboard for data editing.
 */
final class TouchInputListener implements View.OnTouchListener {

	final PunchClockActivity activity;

	TouchInputListener(final PunchClockActivity i_activity) {
		activity = i_activity;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		// The field is switched to plain text input before it receives the touch event, so the
		// touch acts on an editable field; returning true marks the event consumed.
		activity.descriptionField.setInputType(InputType.TYPE_CLASS_TEXT);
		activity.descriptionField.onTouchEvent(event);
		return true;
	}

}
