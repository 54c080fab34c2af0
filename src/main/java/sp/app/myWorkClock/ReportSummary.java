package sp.app.myWorkClock;

import android.util.SparseArray;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Work time information for a period of time
 */
public final class ReportSummary {

	final ReportsActivity activity;
	Date startDate;
	Date endDate;
	long totalMillis;
	double total;
	Date firstPunch;
	Date lastPunch;
	/**
	 * Maps job id to accumulated milliseconds, stored as Long.
	 */
	private SparseArray durationsById;

	public ReportSummary(final ReportsActivity i_activity, final Date i_startDate, final Date i_endDate) {
		activity = i_activity;
		startDate = i_startDate;
		endDate = i_endDate;
		totalMillis = 0;
		total = 0.0;
		firstPunch = null;
		lastPunch = null;
		durationsById = new SparseArray();
	}

	/**
	 * A job with no tracked entries reports 0.
	 */
	public final long getDurationById(final int jobId) {
		final Long duration = (Long) durationsById.get(jobId);
		return (duration == null ? 0 : duration.longValue());
	}

	/**
	 * Get report summary start date.
	 * 
	 * @return {@link Date} start date of included time entries
	 */
	public final Date getStartDate() {
		return startDate;
	}

	/**
	 * Get report summary end date.
	 * 
	 * @return {@link Date} end date of included time entries
	 */
	public final Date getEndDate() {
		return endDate;
	}

	/**
	 * Get total time in milliseconds of included time entries.
	 * 
	 * @return Total time in milliseconds
	 */
	public final long getTotalMillis() {
		return totalMillis;
	}

	/**
	 * Get total income for included time entries.
	 * 
	 * @return Total income for included time entries
	 */
	public final double getTotal() {
		return total;
	}

	/**
	 * Add entry to report summary.
	 * 
	 * @param r {@link WorkTime} to append to period
	 * @param trackJob True if job durations must be tracked
	 */
	public final void addEntry(final WorkTime r, final boolean trackJob) {
		// End minus start in milliseconds. Both times must be set, or this throws.
		final long duration = r.getEndTime().getTime() - r.getStartTime().getTime();
		totalMillis += duration;
		total += r.getIncome();
		// The >= and <= tests let a later entry with an equal time replace the stored Date.
		if ((firstPunch == null) || (firstPunch.getTime() >= r.getStartTime().getTime())) {
			firstPunch = r.getStartTime();
		}
		if ((lastPunch == null) || (lastPunch.getTime() <= r.getEndTime().getTime())) {
			lastPunch = r.getEndTime();
		}
		if (trackJob) {
			// Durations per job are only filled when trackJob is true; otherwise every job reads
			// 0.
			final long jobTotal = duration + getDurationById(r.getJobId());
			durationsById.put(r.getJobId(), Long.valueOf(jobTotal));
		}
	}

	/**
	 * Format the summary as the cells of an HTML table row.
	 */
	static String toHtmlRow(final ReportSummary summary) {
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		final NumberFormat numberFormat = NumberFormat.getInstance();
		// With grouping off, the only comma a locale can produce is the decimal separator, which
		// the replace turns into a dot.
		numberFormat.setGroupingUsed(false);
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(2);
		final StringBuilder builder = new StringBuilder();
		builder.append("<td>");
		builder.append(dateFormat.format(summary.startDate));
		builder.append("</td><td>");
		builder.append(dateFormat.format(summary.endDate));
		builder.append("</td><td>");
		// Milliseconds to hours
		builder.append(numberFormat.format(summary.totalMillis / 3.6E06).replace(',', '.'));
		builder.append("</td><td>");
		builder.append(numberFormat.format(summary.total).replace(',', '.'));
		builder.append("</td><td>");
		if (summary.firstPunch != null) {
			builder.append(dateTimeFormat.format(summary.firstPunch));
		}
		builder.append("</td><td>");
		if (summary.lastPunch != null) {
			builder.append(dateTimeFormat.format(summary.lastPunch));
		}
		return builder.append("</td>").toString();
	}

	/**
	 * Format the summary as a comma separated line.
	 */
	static String toCsvRow(final ReportSummary summary) {
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		final NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setGroupingUsed(false);
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(2);
		final StringBuilder builder = new StringBuilder();
		builder.append(dateFormat.format(summary.startDate));
		builder.append(',');
		builder.append(dateFormat.format(summary.endDate));
		builder.append(',');
		// Milliseconds to hours
		builder.append(numberFormat.format(summary.totalMillis / 3.6E06).replace(',', '.'));
		builder.append(',');
		builder.append(numberFormat.format(summary.total).replace(',', '.'));
		builder.append(',');
		if (summary.firstPunch != null) {
			builder.append(dateTimeFormat.format(summary.firstPunch));
		}
		builder.append(',');
		if (summary.lastPunch != null) {
			builder.append(dateTimeFormat.format(summary.lastPunch));
		}
		return builder.toString();
	}

}
