/*
 * A TimePicker with the same touch handling as CustomDatePicker: on API levels 11 to 15 as
 * AndroidVersion reports them, a press on the picker asks its parents not to intercept the rest of
 * the gesture.
 */
package sp.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.TimePicker;

public class CustomTimePicker extends TimePicker {

	public CustomTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTimePicker(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		
		// Android 3.0 - 4.0: keep the parent from intercepting touches
		boolean result = false;
		// In that range the picker itself never intercepts, so its children get every event; at
		// other levels the default TimePicker handling applies.
		if (AndroidVersion.getApiLevel() >= 11 && AndroidVersion.getApiLevel() <= 15) { 
			final int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				ViewParent p = getParent();
				if (p != null) {
					p.requestDisallowInterceptTouchEvent(true);
				}
				break;
			}
		} else {
			
			// Intercept normally
			result = super.onInterceptTouchEvent(event);
		}
		return result;
	}
}
