/*
 * Sorts files newest first by last-modified time and puts null entries before all files.
 */
package sp.app.myWorkClock;

import java.io.File;
import java.util.Comparator;

final class FileAgeComparator implements Comparator
{
    @Override
    public final int compare(Object o1, Object o2)
    {
        if (o1 == null && o2 == null) {
            return 0;
        }

        if (o2 == null) {
            return 1;
        }

        if (o1 == null) {
            return -1;
        }

        File f1 = (File) o1;
        File f2 = (File) o2;

        // Negating reverses the natural order, so a file modified later compares as smaller.
        return -(Long.valueOf(f1.lastModified()).compareTo(f2.lastModified()));
    }
}
