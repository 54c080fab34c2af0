/*
 * Talks to the platform calendar content provider: it opens the calendar app at a time view, lists
 * calendars as CalendarInfo entries, and inserts events built by CalendarEvent. Every URI starts
 * from getProviderUri, which picks the provider authority from the API level that AndroidVersion
 * reports.
 */
package sp.app.myWorkClock.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import sp.app.utils.AndroidVersion;

public final class CalendarHelper {
	
	/**
	 * Built once when the class loads, so the authority is chosen a single time per process.
	 */
	private static Uri eventsUri = Uri.parse(getProviderUri() + "/events"); 
	private static Uri calendarsUri = Uri.parse(getProviderUri() + "/calendars");
	
	public static void openTime(final Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getProviderUri() + "/time"));
		context.startActivity(intent);
	}
	
	public static ArrayList listCalendars(final Context context) {
		
		// Run query
		Cursor cursor = null;
		String[] projection = new String[] { 
			"_id",
			"name" 
		};
		ArrayList calendarNames = new ArrayList();
		cursor = context.getContentResolver().query(calendarsUri, projection, null, null, null);
		try {
			// A null cursor or one with no rows leaves the list empty rather than failing.
			if (cursor != null && cursor.moveToFirst()) {
				final int nameColumn = cursor.getColumnIndex("name");
				final int idColumn = cursor.getColumnIndex("_id");
				do {
					String name = cursor.getString(nameColumn);
					String id = cursor.getString(idColumn);
			        calendarNames.add(new CalendarInfo(id, name));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	
        return calendarNames;
	}
	
	public static void insertEvent(final Context context, final CalendarEvent calEvent) {
		
		// Load event values
		ContentValues values = calEvent.toContentValues();
		// The provider assigns the new row's id, so the null event_id from CalendarEvent is not
		// sent.
		if (values.containsKey("event_id")) {
			values.remove("event_id");
		}
		
		// Insert event
		context.getContentResolver().insert(eventsUri, values);
	}
	
    private static String getProviderUri() {
    	return AndroidVersion.getApiLevel() < 8 ? "content://calendar" : "content://com.android.calendar";	
    }
}
