/*
 * Holds one calendar event and turns it into the column values a calendar content provider
 * expects. The constructor takes calendar, times, title and description and sets the rest to fixed
 * defaults: confirmed, no location, not all-day, no alarm. toContentValues is then the only way
 * the data leaves the object.
 */
package sp.app.myWorkClock.calendar;

import android.content.ContentValues;

import java.util.Date;
import java.util.TimeZone;

public final class CalendarEvent {
	
	/**
	 * No code here assigns this, so it stays null; CalendarHelper.insertEvent strips the key
	 * before inserting.
	 */
	private String eventId = null;
	private String calendarId; 
	private String title; 
	private String description;
	private String location;
	private Date start; 
	private Date end; 
	private EventStatus status;
	private boolean allDay;
	private boolean hasAlarm;
	
	public CalendarEvent(final String calendarId, final Date start, final Date end,
			final String title, final String description) {
		
		// Assign what is supplied
		this.calendarId = calendarId;
		this.title = title;
		this.description = description;
		
		// Assign what can be derived
		location = null;
		this.start = start;
		this.end = end;
		status = EventStatus.Confirmed; 
		allDay = false;
		hasAlarm = false;
		
	}
	
	public final ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("event_id", eventId);
		values.put("calendar_id", calendarId);
		values.put("title", title); 
		values.put("description", description);
		values.put("eventLocation", location);
		// Times go in as milliseconds since the Unix epoch, so start and end must be non-null
		// here.
		values.put("dtstart", start.getTime());
		values.put("dtend", end.getTime());
		values.put("allDay", allDay ? 1 : 0);

		int status = -1;
		switch (this.status) {
			case Tentative: status = 0; break;
			case Confirmed: status = 1; break;
			case Canceled: status = 2; break;
		}
		
		values.put("eventStatus", Integer.valueOf(status));
		
		values.put("hasAlarm", Integer.valueOf(hasAlarm ? 1 : 0));
		values.put("eventTimezone", TimeZone.getDefault().getID());	
		
		return values;
	}
}
