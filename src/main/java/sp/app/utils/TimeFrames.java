/*
 * Computes the start and end of the reporting period that holds a given moment, for every
 * TimeFrame. Each calculation first passes the moment through getShiftedCalendar, which puts the
 * day boundary dayStartOffsetHours after midnight, then finds the period start from that shifted
 * day. getTimeFrameRange picks the calculation by frame and ends each range one millisecond before
 * the next period begins. Bi-weekly and four-weekly cycles count days from a fixed epoch.
 */
package sp.app.utils;

import android.text.format.DateUtils;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class TimeFrames {

	/**
	 * Fixed reference for counting days in the bi-weekly and four-weekly cycles, built at class
	 * load in the default time zone; Calendar months count from 0, so month 1 is February.
	 */
	private static final Date epoch = new GregorianCalendar(1900, 1, 1).getTime();
	
	///////////////
	// Daily logic
	///////////////
	
	public final static java.util.Date getDayStart(final Calendar today, final int dayStartOffsetHours ) {
		// The day start is the shifted calendar's time itself.
		Calendar cal = getShiftedCalendar(today, dayStartOffsetHours);
		return cal.getTime();
	}
	
	/**
	 * Returns the start of the working day holding the given moment: midnight of its date plus the
	 * offset, one day earlier when the moment falls before the offset hour. With offset 4, 02:30
	 * on the 10th gives the 9th at 04:00 and 05:00 on the 10th gives the 10th at 04:00; an offset
	 * of 0 or less returns plain midnight.
	 */
	private final static Calendar getShiftedCalendar(final Calendar date, final int dayStartOffsetHours) {
		
		Calendar shiftedCal = new GregorianCalendar(date.get(Calendar.YEAR),date.get(Calendar.MONTH),date.get(Calendar.DATE));
		if ( dayStartOffsetHours > 0) {
			if (date.get(Calendar.HOUR_OF_DAY) < dayStartOffsetHours) {
				shiftedCal.add(Calendar.DATE, -1);
			}
			
			shiftedCal.add(Calendar.HOUR, dayStartOffsetHours);
		}
		
		// Returns shifted date
		return shiftedCal;
	}
	
	///////////////////////////////
	// Twice-a-month logic
	///////////////////////////////
	
	/*
	 * NOTES:
	 *  --> Fixed start day - 1st of month, dayStart based
	 * From: 1st - 15th
	 * To: 16th - end of month
     * 
	 * @return Returns array of 2 dates : start date (a) and end date (b).
	 * a and b can be used for the reference date picker, and reference end date. 
	 */
	
	public final static Date[] getHalfMonthRange(final Calendar today, final int dayStartOffsetHours){
		
		// Halves are chosen from the shifted day, so with offset 4 the 16th at 02:00 still belongs
		// to the first half.
		Calendar calendar = getShiftedCalendar(today, dayStartOffsetHours);
		
		Date[] dateRange;
		if (calendar.get(Calendar.DAY_OF_MONTH) <= 15) {
			
			// First half
			Calendar firstDay = new GregorianCalendar(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),1);
			if (dayStartOffsetHours > 0) {
				firstDay.add(Calendar.HOUR, dayStartOffsetHours );
			}
			Date start = firstDay.getTime();
			// Fifteen days after the 1st at the offset hour is the 16th at that hour; one
			// millisecond earlier ends the first half.
			firstDay.add(Calendar.DATE, 15);
			Date end = new Date();
			end.setTime(firstDay.getTime().getTime() - 1);
			dateRange = new Date[]{start, end};
			
		} else {
			
			// Second half
			Calendar firstDay = new GregorianCalendar(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),16);
			if (dayStartOffsetHours > 0) {
				firstDay.add(Calendar.HOUR, dayStartOffsetHours);
			}
			Date start = firstDay.getTime();
			// Going back 15 days from the 16th reaches the 1st, and one month later is the next
			// month's 1st at the offset hour, whatever the month's length; on the 20th with offset
			// 4 the range runs from the 16th at 04:00 to the next month's 1st at 03:59:59.999.
			firstDay.add(Calendar.DATE, -15);
			firstDay.add(Calendar.MONTH,1);
			Date end = new Date();	
			end.setTime(firstDay.getTime().getTime() - 1);
			dateRange = new Date[]{start, end};
		}
		
		return dateRange;
	}

	/////////////////
	// Weekly logic
	/////////////////
	
	public final static Date getWeekStart(final Calendar today, final int dayStartOffsetHours, final int customWeekStart) {
		
		Calendar cal = getShiftedCalendar(today, dayStartOffsetHours);
		
		// customWeekStart uses Calendar.DAY_OF_WEEK numbering, Sunday 1 to Saturday 7, and the
		// difference is the days back to the week start: a Wednesday (4) with Monday (2) as start
		// goes back 2 days, while a Sunday (1) gives -1, wrapped to 6.
		int todayDOW = cal.get(Calendar.DAY_OF_WEEK);
		int currentWeekStartDOW = todayDOW - customWeekStart;
		if (currentWeekStartDOW < 0) {
			currentWeekStartDOW = 7 + currentWeekStartDOW;
		}
		// Calendar days, so a daylight-saving change in between keeps the start on the day start.
		cal.add(Calendar.DATE, -currentWeekStartDOW);
		return cal.getTime();
	}

	////////////////////	
	// Bi-weekly logic
	////////////////////
	
	public final static Date getBiWeekStart(final Calendar today, final int dayStartOffsetHours, final int customWeekStart, final boolean customBiWeekStart) {
		
		Calendar date = getShiftedCalendar(today, dayStartOffsetHours);
		
		int todayDOW = date.get(Calendar.DAY_OF_WEEK);
		int currentWeekStartDOW = todayDOW - customWeekStart;
		if (currentWeekStartDOW < 0) {
			currentWeekStartDOW = 7 + currentWeekStartDOW;
		}
		Date weekStart = new Date();
		long millisOfDate = date.getTime().getTime();
		// Unlike getWeekStart, days are subtracted here as fixed 24-hour spans in milliseconds.
		weekStart.setTime(millisOfDate - currentWeekStartDOW * DateUtils.DAY_IN_MILLIS);
		
		// Biweekly calculation (every other week)
		int weekOffset = (int) (((weekStart.getTime() - epoch.getTime()) / DateUtils.DAY_IN_MILLIS) % 14);
		// weekOffset is the whole days from epoch to the candidate start, modulo 14, so 0 to 6
		// marks one week of each pair and 7 to 13 the other. By default a start in the second week
		// steps back 7 more days; customBiWeekStart reverses which week opens a period. For
		// example 20 days gives 6, which keeps the start unless customBiWeekStart is set.
		if (weekOffset >= 7 && !customBiWeekStart) {
			currentWeekStartDOW = currentWeekStartDOW + 7;
			weekStart.setTime(millisOfDate - currentWeekStartDOW * DateUtils.DAY_IN_MILLIS);
		} else if (weekOffset < 7 && customBiWeekStart) {
			currentWeekStartDOW = currentWeekStartDOW + 7;
			weekStart.setTime(millisOfDate - currentWeekStartDOW * DateUtils.DAY_IN_MILLIS);
		}
		
		return weekStart;
	}
	
	////////////////
	// Four-weekly
	////////////////
	
	public final static java.util.Date getFourWeekStart(final Calendar today, final int dayStartOffsetHours, final int customWeekStart, final int customFourWeekStart) {
		
		Calendar date = getShiftedCalendar(today, dayStartOffsetHours);
		
		int todayDOW = date.get(Calendar.DAY_OF_WEEK);
		int currentWeekStartDOW = todayDOW - customWeekStart;
		if (currentWeekStartDOW < 0) {
			currentWeekStartDOW = 7 + currentWeekStartDOW;
		}
		Date weekStart = new Date();
		weekStart.setTime(date.getTime().getTime() - currentWeekStartDOW * DateUtils.DAY_IN_MILLIS);
		// Gives which of four weeks (0 to 3) this is since epoch. For example, 17 days mod 28
		// gives week 2; with customFourWeekStart 3 it wraps to 3 and steps back 3 weeks.
		int weekOffset = (int) (((weekStart.getTime() - epoch.getTime()) / DateUtils.DAY_IN_MILLIS) % 28 )/ 7 ;
		weekOffset = weekOffset - customFourWeekStart;
		if (weekOffset < 0) {
			weekOffset = 4 + weekOffset;
		}
		weekStart.setTime(weekStart.getTime() - weekOffset * DateUtils.WEEK_IN_MILLIS);
		
		return weekStart;
	}
	
	//////////////////////////////
	// First day of the month
	/////////////////////////////

	public final static Date getDayOfMonthStart(final Calendar today, final int dayStartOffsetHours, final int startDayOfMonth) {
		
		Calendar date = getShiftedCalendar(today, dayStartOffsetHours);
		
		// startDayOfMonth is a day number in the shifted month; if the shifted day is earlier, the
		// period began in the previous month. With start day 25 and offset 4, the 10th gives the
		// 25th of the previous month at 04:00 and the 27th gives the 25th of the same month at
		// 04:00.
		Calendar firstDay = new GregorianCalendar(date.get(Calendar.YEAR),date.get(Calendar.MONTH),startDayOfMonth);
		if (date.get(Calendar.DAY_OF_MONTH) < startDayOfMonth) {
			firstDay.add(Calendar.MONTH, -1);
		}
		if (dayStartOffsetHours > 0) {
			firstDay.add(Calendar.HOUR, dayStartOffsetHours);
		}
		return firstDay.getTime();
	}
	
	////////////////////////////////////////////
	// Algorithms for date handling - generic
	////////////////////////////////////////////
	
	public final static Date[] getTimeFrameRange(
			final TimeFrame timeFrame,
			final java.util.Date refDate, 
			final int dayStartOffsetInHours, 
			final int customWeekStart, 
			final int monthStartDate, 
			final boolean customBiWeekStart, 
			final int customFourWeekStart) {
		
		// Declare
		Date startDate;
		Date endDate;
		
		// Load date
		Calendar cal = Calendar.getInstance();
		// refDate is read in the default time zone; each branch returns a two-element array whose
		// end is one millisecond before the next period starts, so both ends are inclusive.
		cal.setTime(refDate);
		
		// Get date range from date according to info
		final Date[] result;
		
		switch (timeFrame) {
			
			// Daily
			case Daily:	
				
				// Calculate date range
				startDate = TimeFrames.getDayStart(cal, dayStartOffsetInHours);
				// Calendar days, so a daylight-saving day ends where the next day starts.
				Calendar dayEndCal = Calendar.getInstance();
				dayEndCal.setTime(startDate);
				dayEndCal.add(Calendar.DATE, 1);
				endDate = new Date();
				endDate.setTime(dayEndCal.getTime().getTime() - 1);
				
				// Prepare result
				result = new Date[2];
				result[0] = startDate;
				result[1] = endDate;
				
				break;
				
			// Weekly
			case Weekly:	
				
				// Calculate date range
				startDate = TimeFrames.getWeekStart(cal, dayStartOffsetInHours, customWeekStart);
				Calendar weekEndCal = Calendar.getInstance();
				weekEndCal.setTime(startDate);
				// Adding 7 calendar days rather than milliseconds keeps the end at the offset
				// hour.
				weekEndCal.add(Calendar.DATE, 7);
				endDate = new Date();
				endDate.setTime(weekEndCal.getTime().getTime() - 1);
				
				// Prepare result
				result = new Date[2];
				result[0] = startDate;
				result[1] = endDate;
				
				break;
				
			// Bi-weekly	
			case BiWeekly:		
				
				// Calculate date range
				startDate = TimeFrames.getBiWeekStart(cal, dayStartOffsetInHours, customWeekStart, customBiWeekStart);
				endDate = new Date();
				// Two weeks as fixed milliseconds: 14 × 86,400,000 ms after the start, minus 1.
				endDate.setTime(startDate.getTime() + 2 * DateUtils.WEEK_IN_MILLIS - 1);
		
				// Prepare result
				result = new Date[2];
				result[0] = startDate;
				result[1] = endDate;
				
				break;
				
			// Twice-a-month
			case TwiceAMonth:
				
				// Calculate date range
				result = TimeFrames.getHalfMonthRange(cal, dayStartOffsetInHours);
				
				break;
				
			// Four-weekly	
			case FourWeekly:	
				
				// Calculate date range
				startDate = TimeFrames.getFourWeekStart(cal, dayStartOffsetInHours, customWeekStart, customFourWeekStart);
				endDate = new Date();
				endDate.setTime(startDate.getTime() + 4 * DateUtils.WEEK_IN_MILLIS - 1);
				
				// Prepare result
				result = new Date[2];
				result[0] = startDate;
				result[1] = endDate;
				
				break;
				
			// Monthly
			case Monthly:	
		
				// Get view start date
				startDate = TimeFrames.getDayOfMonthStart(cal, dayStartOffsetInHours, monthStartDate);
				
				// Calculate end date
				Calendar monthEndCal = Calendar.getInstance();
				monthEndCal.setTime(startDate);
				// One calendar month later, so a start on the 25th ends on the 25th of the next
				// month at the offset hour, less 1 ms.
				monthEndCal.add(Calendar.MONTH, 1);
				endDate = new Date();
				endDate.setTime(monthEndCal.getTime().getTime() - 1);
				
				// Prepare result
				result = new Date[2];
				result[0] = startDate;
				result[1] = endDate;
				
				break;
				
			// Annually
			case Annually:	
				
				// Shift calendar
				Calendar shiftedCal = TimeFrames.getShiftedCalendar(cal, dayStartOffsetInHours);
				
				// Get view start date
				GregorianCalendar firstDay = 
					new GregorianCalendar(
						shiftedCal.get(Calendar.YEAR),
						0,
						monthStartDate);
				// monthStartDate is used as a day in January: before that day in January, the year
				// began in the previous year. With monthStartDate 5, the 3rd of January gives the
				// 5th of January of the year before; February onward stays in the same year.
				if (shiftedCal.get(Calendar.DAY_OF_MONTH) < monthStartDate
						&& shiftedCal.get(Calendar.MONTH) == 0) {
					firstDay.add(Calendar.YEAR, -1);
				}
				if (dayStartOffsetInHours > 0) {
					firstDay.add(Calendar.HOUR, dayStartOffsetInHours );
				}
				Date yearStart = firstDay.getTime();
		
		
				// Calculate end date
				Calendar yearEndCal = Calendar.getInstance();
				yearEndCal.setTime(yearStart);
				yearEndCal.add(Calendar.YEAR, 1);
				Date yearEnd = new Date();
				yearEnd.setTime(yearEndCal.getTime().getTime() - 1);
				
				// Prepare result
				result = new Date[2];
				result[0] = yearStart;
				result[1] = yearEnd;
				
				break;
				
			// Default - should never happen
			default:	
				// A null timeFrame fails earlier, with a NullPointerException from the switch
				// itself.
				throw new RuntimeException("Invalid TimeFrameEnum value: " + timeFrame.toString());
		}
		
		// Return the result array
		return result;
	}
	
	/**
	 * Positions 0 to 6 follow TimeFrame's declaration order and must match the order of the
	 * spinner's entries.
	 */
	public final static void selectFrame(final TimeFrame timeFrame, final Spinner spinnerTimeFrame) {
		switch (timeFrame) {
			case Daily: spinnerTimeFrame.setSelection(0); break;
			case Weekly: spinnerTimeFrame.setSelection(1); break;
			case BiWeekly: spinnerTimeFrame.setSelection(2); break;
			case TwiceAMonth: spinnerTimeFrame.setSelection(3); break;
			case FourWeekly: spinnerTimeFrame.setSelection(4); break;
			case Monthly: spinnerTimeFrame.setSelection(5); break;
			case Annually: spinnerTimeFrame.setSelection(6); break;
		}
	}
	
	public final static TimeFrame getSelectedFrame(final Spinner spinnerTimeFrame) {
		final TimeFrame timeFrame;
			switch (spinnerTimeFrame.getSelectedItemPosition()) {
			case 0: timeFrame = TimeFrame.Daily; break;
			case 1: timeFrame = TimeFrame.Weekly; break;
			case 2: timeFrame = TimeFrame.BiWeekly; break;
			case 3: timeFrame = TimeFrame.TwiceAMonth; break;
			case 4: timeFrame = TimeFrame.FourWeekly; break;
			case 5: timeFrame = TimeFrame.Monthly; break;
			case 6: timeFrame = TimeFrame.Annually; break;
			// Any other position, such as -1 when nothing is selected, falls back to Daily.
			default: timeFrame = TimeFrame.Daily;
		}
		return timeFrame;
	}
}
