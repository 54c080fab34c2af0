/*
 * Opens the description picker from the punch clock screen, so a chosen earlier description is
 * written into that screen's description field.
 */
package sp.app.myWorkClock;

import android.view.View;

/**
 * Description browse button listener
 */
final class DescriptionBrowseClickListener implements View.OnClickListener {

	final PunchClockActivity activity;

	DescriptionBrowseClickListener(final PunchClockActivity i_activity) {
		activity = i_activity;
	}

	@Override
	public final void onClick(final View view) {
		DescriptionPicker.showDescriptionPicker(activity, activity.descriptionField);
	}

}
