/*
 * Status of a calendar event; CalendarEvent stores it as 0, 1 or 2.
 */
package sp.app.myWorkClock.calendar;

public enum EventStatus {
	Tentative, Confirmed, Canceled
}
