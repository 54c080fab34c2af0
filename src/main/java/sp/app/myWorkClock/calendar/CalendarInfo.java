/*
 * Pairs a calendar's id with its name; toString returns the name, so list widgets holding these
 * show names.
 */
package sp.app.myWorkClock.calendar;

public final class CalendarInfo {
	
	private String id;
	public final String getId() {
		return id;
	}
	
	private String name;
	
    public CalendarInfo(String id, String name){
        this.id = id;
        this.name = name;
    }
    
    @Override
    public final String toString() 
    {
        return name;
    }
}
