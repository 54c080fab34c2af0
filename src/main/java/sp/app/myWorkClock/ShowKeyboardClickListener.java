package sp.app.myWorkClock;

import android.view.View;

/**
 * Description field button listener
 */
final class ShowKeyboardClickListener implements View.OnClickListener {

	final PunchClockActivity activity;

	ShowKeyboardClickListener(final PunchClockActivity i_activity) {
		activity = i_activity;
	}

	@Override
	public final void onClick(final View view) {
		// Despite the class name, a click opens the project picker for the description field.
		ProjectPicker.showProjectPicker(activity, activity.descriptionField);
	}

}
