/*
 * Orders files oldest first by modification time, with null entries sorted after all files;
 * FileUtils.pruneOldFiles sorts with it so the files it deletes come from the old end of the list.
 */
package sp.app.utils;

import java.io.File;
import java.util.Comparator;

final class FileDateComparator implements Comparator {
	
	FileDateComparator()
	{
	}
	
	@Override
	public final int compare(final Object object1, final Object object2) {
		File f1 = (File) object1;
		File f2 = (File) object2;
		int compresult = 0;
		
		if ( f1 == null && f2 == null ) {
			compresult = 0;
		} else if (f2 == null ) {
			compresult = -1;
		} else if (f1 == null ) {
			compresult = 1;
		} else if (((Long)f1.lastModified()).compareTo(f2.lastModified()) == -1) {
			compresult = -1;	
		} else if (((Long)f1.lastModified()).compareTo(f2.lastModified()) == 0) {
			compresult = 0;
		} else {
			compresult = 1;
		}
		return compresult;
	}
}
