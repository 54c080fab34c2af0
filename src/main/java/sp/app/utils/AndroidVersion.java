/*
 * Turns the device's release string into an API level number by matching its leading version
 * prefix.
 */
package sp.app.utils;

/**
 * Useful when we need to know the API level required by an operation.  This
 * class handles the common 1.5 and 1.6 APIs numerically. 
 */ 
public final class AndroidVersion {
	
	/**
	 * Prefixes are tested in order and the first match wins, so "2.0.1" reports 5; 6, 10 and 15
	 * are never returned, and a range check of 11 to 15 thus matches 11 through 14.
	 */
	public static int getApiLevel() {
	    if (android.os.Build.VERSION.RELEASE.startsWith("1.5")) {
	        return 3;
	    }
	    else if (android.os.Build.VERSION.RELEASE.startsWith("1.6")) {
	        return 4;
	    }
	    else if (android.os.Build.VERSION.RELEASE.startsWith("2.0")) {
	        return 5;
	    }
	    else if (android.os.Build.VERSION.RELEASE.startsWith("2.1")) {
	        return 7;
	    }
	    else if (android.os.Build.VERSION.RELEASE.startsWith("2.2")) {
	        return 8;
	    }
	    else if (android.os.Build.VERSION.RELEASE.startsWith("2.3")) {
	        return 9;
	    }
	    else if (android.os.Build.VERSION.RELEASE.startsWith("3.0")) {
	        return 11;
	    }
	    else if (android.os.Build.VERSION.RELEASE.startsWith("3.1")) {
	        return 12;
	    }
	    else if (android.os.Build.VERSION.RELEASE.startsWith("3.2")) {
	        return 13;
	    }
	    else if (android.os.Build.VERSION.RELEASE.startsWith("4.0")) {
	        return 14;
	    }
	    else if (android.os.Build.VERSION.RELEASE.startsWith("4.1")) {
	        return 16;
	    }
	    else if (android.os.Build.VERSION.RELEASE.startsWith("4.2")) {
	        return 17;
	    }
	    else {
	    	// Any other release string returns 99, above every listed level, so checks such as "at
	    	// least 8" pass.
	    	return 99;
	    }
	}
}
