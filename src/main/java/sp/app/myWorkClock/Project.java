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
	private int sortOrder;
	private int count;
	private int weight;
	private boolean paid;
	private int colorIndex;
	private TimeFrame frequency;
	private double hourlyRate;
	private double overtimeRate;
	private double deduction;
	private double bonus;
	private double taxRate;
	private String note;
	private RoundingMode roundingMode;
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

	public final int getSortOrder() {
		return sortOrder;
	}

	public final void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final int getWeight() {
		return weight;
	}

	public final void setWeight(int weight) {
		this.weight = weight;
	}

	public final boolean getPaid() {
		return paid;
	}

	public final void setPaid(boolean paid) {
		this.paid = paid;
	}

	public final int getColorIndex() {
		return colorIndex;
	}

	public final void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}

	public final TimeFrame getFrequency() {
		return frequency;
	}

	public final void setFrequency(TimeFrame frequency) {
		this.frequency = frequency;
	}

	public final double getHourlyRate() {
		return hourlyRate;
	}

	public final void setHourlyRate(double hourlyRate) {
		this.hourlyRate = hourlyRate;
	}

	public final double getOvertimeRate() {
		return overtimeRate;
	}

	public final void setOvertimeRate(double overtimeRate) {
		this.overtimeRate = overtimeRate;
	}

	public final double getBonus() {
		return bonus;
	}

	public final void setBonus(double bonus) {
		this.bonus = bonus;
	}

	public final double getDeduction() {
		return deduction;
	}

	public final void setDeduction(double deduction) {
		this.deduction = deduction;
	}

	public final double getTaxRate() {
		return taxRate;
	}

	public final void setTaxRate(double taxRate) {
		this.taxRate = taxRate;
	}

	public final String getNote() {
		return note;
	}

	public final void setNote(String note) {
		this.note = note;
	}

	/**
	 * Returns the stored code for the mode: NearestValue 0, RoundDown 1, RoundUp 2. This must stay
	 * the inverse of roundingModeFromCode. Switching on a null roundingMode throws
	 * NullPointerException.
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
	 * Only 1 and 2 map to a directed mode; 0 and any other value fall back to NearestValue.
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
	public Project(final int i_projectId, final String i_name, final boolean i_active, final int i_sortOrder, final int i_count, final int i_weight,
			final boolean i_paid, final int i_colorIndex, final TimeFrame i_frequency, final double i_hourlyRate, final double i_overtimeRate,
			final double i_deduction, final double i_bonus, final double i_taxRate, final String i_note, final RoundingMode i_roundingMode,
			final int i_roundMinutes) {
		projectId = i_projectId;
		name = i_name;
		active = i_active;
		sortOrder = i_sortOrder;
		count = i_count;
		weight = i_weight;
		paid = i_paid;
		colorIndex = i_colorIndex;
		frequency = i_frequency;
		hourlyRate = i_hourlyRate;
		overtimeRate = i_overtimeRate;
		deduction = i_deduction;
		bonus = i_bonus;
		taxRate = i_taxRate;
		note = i_note;
		roundingMode = i_roundingMode;
		roundMinutes = i_roundMinutes;
	}

	/**
	 * Return unique identifier for project.
	 * 
	 * @return Unique identifier
	 */
	public final String getUniqueKey() {
		// The key is the fixed prefix followed by the id in lowercase hex, so id 255 ends in "ff".
		final String baseKey = "A22E98C5-94A4-4EF9-9389-BA1C08C4824C:";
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
		// A roundMinutes of 0 turns rounding off. The same Date instance is changed in place and
		// returned.
		if (roundMinutes != 0) {
			// Interval length in milliseconds; 15 minutes gives 900000. The product is computed in
			// int before widening to long.
			final long roundSize = roundMinutes * 60 * 1000;
			final long timeValue = time.getTime();
			// The remainder is taken from the epoch, so slots line up with multiples of the
			// interval since 1970 UTC.
			final long remaining = timeValue % roundSize;
			switch (roundingMode) {
			case RoundUp:
				// A time already on a slot boundary stays where it is.
				if (remaining != 0) {
					time.setTime((timeValue - remaining) + roundSize);
				}
				break;
			case RoundDown:
				time.setTime(timeValue - remaining);
				break;
			case NearestValue:
				// An exact half interval rounds up. With 15-minute slots, 7.5 minutes past a slot
				// goes to the next one.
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
		// Defaults are active, count 2, weight 1, monthly, rate 10.0, no note, and no rounding.
		final Project project = new Project(0, "", true, 0, 2, 1, false, 0, TimeFrame.Monthly, 10.0, 0.0, 0.0, 0.0, 0.0, null, RoundingMode.NearestValue, 0);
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
		// With a null or empty list the defaults come back unchanged. Only sortOrder, count,
		// weight, paid and colorIndex are merged; every other field keeps its default.
		final Project project = createDefault();
		if ((list != null) && (list.size() != 0)) {
			ArrayList<Integer> array = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++)
				array.add(Integer.valueOf(list.get(i).sortOrder));
			// After sorting, equal first and last elements mean every project shares the value;
			// otherwise the default stays.
			Collections.sort(array);
			if (array.get(0).equals(array.get(array.size() - 1)))
				project.sortOrder = array.get(0);
			array = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++)
				array.add(Integer.valueOf(list.get(i).count));
			Collections.sort(array);
			if (array.get(0).equals(array.get(array.size() - 1)))
				project.count = array.get(0);
			array = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++)
				array.add(Integer.valueOf(list.get(i).weight));
			Collections.sort(array);
			if (array.get(0).equals(array.get(array.size() - 1)))
				project.weight = array.get(0);
			final ArrayList<Boolean> Barray = new ArrayList<Boolean>();
			for (int i = 0; i < list.size(); i++)
				Barray.add(Boolean.valueOf(list.get(i).paid));
			// Boolean sorts false before true, so mixed flags never compare equal and paid stays
			// false.
			Collections.sort(Barray);
			if (Barray.get(0).equals(Barray.get(Barray.size() - 1)))
				project.paid = Barray.get(0);
			array = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++)
				array.add(Integer.valueOf(list.get(i).colorIndex));
			Collections.sort(array);
			if (array.get(0).equals(array.get(array.size() - 1)))
				project.colorIndex = array.get(0);
		}
		return project;
	}

	@Override
	public final String toString() {
		return name;
	}

}
