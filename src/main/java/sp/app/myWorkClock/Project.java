/*
 * Holds one project's settings: its id and name, when its day, week and month begin, its pay
 * period, its hourly and two overtime rates, a calendar sync target, and how punch times are
 * rounded. Rounding modes travel as int codes (1 down, 2 up, anything else nearest) through
 * getRoundingMode and roundingModeFromCode. applyRounding snaps a Date, in place, to multiples of
 * roundMinutes. createDefault supplies starting values, which mergeProjects overrides with the
 * period settings that every project in a list agrees on.
 */
package sp.app.myWorkClock;

import sp.app.utils.TimeFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Project model.
 */
public final class Project {

	private int projectId;
	private String name;
	private boolean active;
	private int firstHourOfDay;
	private int firstDayOfWeek;
	private int firstDayOfMonth;
	private boolean biWeekShift;
	private int fourWeekShift;
	private TimeFrame payPeriod;
	private double hourlyRate;
	private double overtime1Minutes;
	private double overtime1Rate;
	private double overtime2Minutes;
	private double overtime2Rate;
	private String syncCalendarId;
	/**
	 * Must be non-null whenever getRoundingMode or applyRounding with nonzero roundMinutes runs,
	 * since both switch on it; setRoundingMode always stores a non-null mode, but the constructor
	 * stores whatever it is given.
	 */
	private RoundingMode roundingMode;
	/**
	 * Slot length in minutes used by applyRounding; 0 turns rounding off entirely and leaves every
	 * time unchanged.
	 */
	private int roundMinutes;

	public final int getProjectId() {
		return projectId;
	}

	public final void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final boolean getActive() {
		return active;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final int getFirstHourOfDay() {
		return firstHourOfDay;
	}

	public final void setFirstHourOfDay(int firstHourOfDay) {
		this.firstHourOfDay = firstHourOfDay;
	}

	public final int getFirstDayOfWeek() {
		return firstDayOfWeek;
	}

	public final void setFirstDayOfWeek(int firstDayOfWeek) {
		this.firstDayOfWeek = firstDayOfWeek;
	}

	public final int getFirstDayOfMonth() {
		return firstDayOfMonth;
	}

	public final void setFirstDayOfMonth(int firstDayOfMonth) {
		this.firstDayOfMonth = firstDayOfMonth;
	}

	public final boolean getBiWeekShift() {
		return biWeekShift;
	}

	public final void setBiWeekShift(boolean biWeekShift) {
		this.biWeekShift = biWeekShift;
	}

	public final int getFourWeekShift() {
		return fourWeekShift;
	}

	public final void setFourWeekShift(int fourWeekShift) {
		this.fourWeekShift = fourWeekShift;
	}

	public final TimeFrame getPayPeriod() {
		return payPeriod;
	}

	public final void setPayPeriod(TimeFrame payPeriod) {
		this.payPeriod = payPeriod;
	}

	public final double getHourlyRate() {
		return hourlyRate;
	}

	public final void setHourlyRate(double hourlyRate) {
		this.hourlyRate = hourlyRate;
	}

	public final double getOvertime1Minutes() {
		return overtime1Minutes;
	}

	public final void setOvertime1Minutes(double overtime1Minutes) {
		this.overtime1Minutes = overtime1Minutes;
	}

	public final double getOvertime2Minutes() {
		return overtime2Minutes;
	}

	public final void setOvertime2Minutes(double overtime2Minutes) {
		this.overtime2Minutes = overtime2Minutes;
	}

	public final double getOvertime1Rate() {
		return overtime1Rate;
	}

	public final void setOvertime1Rate(double overtime1Rate) {
		this.overtime1Rate = overtime1Rate;
	}

	public final double getOvertime2Rate() {
		return overtime2Rate;
	}

	public final void setOvertime2Rate(double overtime2Rate) {
		this.overtime2Rate = overtime2Rate;
	}

	public final String getSyncCalendarId() {
		return syncCalendarId;
	}

	public final void setSyncCalendarId(String syncCalendarId) {
		this.syncCalendarId = syncCalendarId;
	}

	/**
	 * Encodes the mode for storage as RoundDown 1, RoundUp 2 and NearestValue 0, the inverse of
	 * roundingModeFromCode, so a stored code read back gives the same mode.
	 */
	public final int getRoundingMode() {
		int codeValue = 0;
		switch (roundingMode) {
		case RoundDown:
			codeValue = 1;
			break;
		case RoundUp:
			codeValue = 2;
			break;
		}
		return codeValue;
	}

	public final void setRoundingMode(final int rawValue) {
		roundingMode = Project.roundingModeFromCode(rawValue);
	}

	/**
	 * Decodes a stored code. Any value other than 1 or 2, including 0 and unknown codes, yields
	 * NearestValue, so unexpected data falls back to that mode without an error.
	 */
	public static RoundingMode roundingModeFromCode(final int codeValue) {
		RoundingMode mode = RoundingMode.NearestValue;
		if (codeValue == 1) {
			mode = RoundingMode.RoundDown;
		} else if (codeValue == 2) {
			mode = RoundingMode.RoundUp;
		}
		return mode;
	}

	public final int getRoundMinutes() {
		return roundMinutes;
	}

	public final void setRoundMinutes(int roundMinutes) {
		this.roundMinutes = roundMinutes;
	}

	/**
	 * Initialize project.
	 */
	public Project(final int i_projectId, final String i_name, final boolean i_active, final int i_firstHourOfDay, final int i_firstDayOfWeek, final int i_firstDayOfMonth,
			final boolean i_biWeekShift, final int i_fourWeekShift, final TimeFrame i_payPeriod, final double i_hourlyRate, final double i_overtime1Minutes,
			final double i_overtime1Rate, final double i_overtime2Minutes, final double i_overtime2Rate, final String i_syncCalendarId, final RoundingMode i_roundingMode,
			final int i_roundMinutes) {
		projectId = i_projectId;
		name = i_name;
		active = i_active;
		firstHourOfDay = i_firstHourOfDay;
		firstDayOfWeek = i_firstDayOfWeek;
		firstDayOfMonth = i_firstDayOfMonth;
		biWeekShift = i_biWeekShift;
		fourWeekShift = i_fourWeekShift;
		payPeriod = i_payPeriod;
		hourlyRate = i_hourlyRate;
		overtime1Minutes = i_overtime1Minutes;
		overtime1Rate = i_overtime1Rate;
		overtime2Minutes = i_overtime2Minutes;
		overtime2Rate = i_overtime2Rate;
		syncCalendarId = i_syncCalendarId;
		roundingMode = i_roundingMode;
		roundMinutes = i_roundMinutes;
	}

	/**
	 * Return unique identifier for project.
	 * 
	 * @return Unique identifier
	 */
	public final String getUniqueKey() {
		final String baseKey = "A22E98C5-94A4-4EF9-9389-BA1C08C4824C:";
		// Appends the id in lowercase hex to the fixed prefix, so id 255 yields the prefix
		// followed by ff, and different ids always give different keys.
		final String keySuffix = Integer.toHexString(projectId);
		return baseKey + keySuffix;
	}

	/**
	 * Apply rounding to specified time.
	 * 
	 * @param time Time on which the rounding operation will be applied.
	 * @return Adjusted modified object
	 */
	public final Date applyRounding(final Date time) {
		// Changes and returns the very Date passed in, so every holder of that object sees the new
		// time. Slots are counted in milliseconds from the epoch, and the remainder is the offset
		// into the current slot.
		if (roundMinutes != 0) {
			// roundMinutes * 60 * 1000 is computed in int before being widened to long, so this
			// product stays correct only up to about 35,791 minutes.
			final long roundSize = roundMinutes * 60 * 1000;
			final long timeValue = time.getTime();
			final long remaining = timeValue % roundSize;
			switch (roundingMode) {
			case RoundUp:
				// A time already on a slot boundary stays where it is.
				if (remaining != 0) {
					// Example with 15-minute slots: 10:01 has 1 minute remaining, so it moves to
					// 10:00 plus 15, which is 10:15.
					time.setTime((timeValue - remaining) + roundSize);
				}
				break;
			case RoundDown:
				// Example with 15-minute slots: 10:14 drops its 14-minute remainder and becomes
				// 10:00; a time on a boundary is unchanged.
				time.setTime(timeValue - remaining);
				break;
			case NearestValue:
				// Example with 15-minute slots: at 10:07, 7 is less than 8, so the time goes down
				// to 10:00; 10:08 goes up to 10:15. An exact half of 7.5 minutes rounds up,
				// because the comparison is strict.
				if (remaining < (roundSize - remaining)) {
					time.setTime(timeValue - remaining);
				} else {
					time.setTime((timeValue - remaining) + roundSize);
				}
				break;
			}
		}
		return time;
	}

	/**
	 * Create project with initial values.
	 * 
	 * @return Newly created project with static values
	 */
	public static Project createDefault() {
		// Defaults are active, week from Monday (2), month from the 1st, monthly, rate 10.0, no
		// calendar sync, and no rounding.
		final Project project = new Project(0, "", true, 0, 2, 1, false, 0, TimeFrame.Monthly, PreferencesActivity.DEFAULT_HOURLY_WAGE, 0.0, 0.0, 0.0, 0.0, null, RoundingMode.NearestValue, 0);
		return project;
	}

	/**
	 * Merge a list of projects into one, keeping the values shared by all of
	 * them.
	 * 
	 * @param list The list of {@link Project}
	 * @return Merged {@link Project}
	 */
	public static Project mergeProjects(final ArrayList<Project> list) {
		// With a null or empty list the defaults come back unchanged. Only the day, week, month,
		// bi-week and four-week starts are merged; every other field keeps its default.
		final Project project = createDefault();
		if ((list != null) && (list.size() != 0)) {
			// For each field the values are sorted and the first is compared with the last. If
			// they are equal, every project shares that value and it is copied; otherwise the
			// default stays. Example: first hours 6, 6, 6 give 6, while 6 and 8 leave the default
			// 0.
			ArrayList<Integer> array = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++)
				array.add(Integer.valueOf(list.get(i).firstHourOfDay));
			Collections.sort(array);
			if (array.get(0).equals(array.get(array.size() - 1)))
				project.firstHourOfDay = array.get(0);
			array = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++)
				array.add(Integer.valueOf(list.get(i).firstDayOfWeek));
			Collections.sort(array);
			if (array.get(0).equals(array.get(array.size() - 1)))
				project.firstDayOfWeek = array.get(0);
			array = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++)
				array.add(Integer.valueOf(list.get(i).firstDayOfMonth));
			Collections.sort(array);
			if (array.get(0).equals(array.get(array.size() - 1)))
				project.firstDayOfMonth = array.get(0);
			final ArrayList<Boolean> Barray = new ArrayList<Boolean>();
			for (int i = 0; i < list.size(); i++)
				Barray.add(Boolean.valueOf(list.get(i).biWeekShift));
			// Boolean sorts false before true, so mixed flags never compare equal and biWeekShift
			// stays false.
			Collections.sort(Barray);
			if (Barray.get(0).equals(Barray.get(Barray.size() - 1)))
				project.biWeekShift = Barray.get(0);
			array = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++)
				array.add(Integer.valueOf(list.get(i).fourWeekShift));
			Collections.sort(array);
			if (array.get(0).equals(array.get(array.size() - 1)))
				project.fourWeekShift = array.get(0);
		}
		return project;
	}

	@Override
	public final String toString() {
		// Returns the name alone, so a list or spinner that renders items through toString shows
		// just the project name; the result is null if the name was never set.
		return name;
	}

}
