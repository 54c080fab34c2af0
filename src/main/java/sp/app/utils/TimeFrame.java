/*
 * Kinds of reporting period; declaration order matches the spinner positions used by TimeFrames.
 */
package sp.app.utils;

public enum TimeFrame {
	Daily,
	Weekly,
	BiWeekly,
	TwiceAMonth,
	FourWeekly,
	Monthly,
	Annually
}
