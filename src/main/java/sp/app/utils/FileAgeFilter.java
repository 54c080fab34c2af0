/*
 * Accepts files last modified at or after the cutoff, both in epoch milliseconds;
 * FileUtils.listFilesSince uses it.
 */
package sp.app.utils;

import java.io.File;
import java.io.FileFilter;

final class FileAgeFilter implements FileFilter {
	
	private final long cutoffTime;
	
	FileAgeFilter(final long refMillis)
	{
		cutoffTime = refMillis;
	}
	
	@Override
	public final boolean accept(File f) {
		if (f.lastModified() >= cutoffTime) {
			return true;
		} else {
			return false;
		}
	}
}
