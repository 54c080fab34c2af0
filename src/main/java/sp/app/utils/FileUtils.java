package sp.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public final class FileUtils {
	
	/**
	 * Returns null if the path does not exist. listFiles itself returns null for a non-directory
	 * or a read error.
	 */
	public static File[] listFilesSince(final File directory, final Date refDate)
	{
		if (!directory.exists()) {
			return null;
		} else {
			return directory.listFiles(new FileAgeFilter(refDate.getTime()));
		}
	}
	
	/**
	 * Method to clean up a directory.  Deletes the oldest files, keeping the 
	 * 29 most recently modified ones. 
	 * @param directory The directory to clean up.
	 * @return Boolean true if successful, else false. 
	 */
	public static boolean pruneOldFiles(final File directory) {
		
        boolean result = false;
		// Returns false only when the path is missing, is not a directory, or cannot be listed.
		if (directory.exists() && directory.isDirectory()){
            File[] files  = directory.listFiles();
            
            // Not null
            if (files != null)
            {
                ArrayList list = new ArrayList();
                for(File f : files) {
                	list.add(f);
                }
                Collections.sort(list, new FileDateComparator());
                // After the sort, indexes below size minus 29 are the oldest and get deleted, so
                // 35 entries remove 6. With 29 or fewer, nothing is deleted.
                for (int i = 0; i < (list.size() - 29); i++) {
                	File f = (File) list.get(i);
                	// Failed deletions are ignored, and the result is still true.
                	try {
                		f.delete();
                	} catch (Exception ex) { }
                }
                
                result = true;
            }
        }
		
		return result;
	}
	
	/**
	 * Method to copy the Android application database to another location on the SDcard.
	 * 
	 * Example of dbName: DayDB.db3
	 * Example of newDbLocation: sp/db/DayDb_backup.db3
	 * 
	 * @param context The app's context, which knows where its databases are.
	 * @param dbName The file name of your app's database.
	 * @param newDbLocation The relative path to which the database must be copied.
	 * @return boolean true if successful, else false.
	 */
	public static boolean copyDatabaseToSdCard(final Context context, final String dbName, final String newDbLocation) {
		
		boolean result;
		
		// Locate the database on the device (internal memory)
		File dbFile = context.getDatabasePath(dbName);
		
		// Validate the file and the SD card
		if (!dbFile.exists()) {
			result = false;
		} else if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			result = false;
		} else {
			
			// Build the destination file
			File sd = Environment.getExternalStorageDirectory();
			File exportDbFile = new File(sd, newDbLocation);
			
			// Validate the new location
			if (exportDbFile.exists()) {
				result = false;
			} else {
				File parentDir = exportDbFile.getParentFile();
				boolean proceed;
				// Missing parent directories are created, and failure to create them returns
				// false.
				if (!parentDir.exists()) {
					proceed = parentDir.mkdirs();
				} else {
					proceed = true;
				}
				if (proceed) {
					
		   			// Write the file to the export directory
		   			FileChannel src = null;
		   			FileChannel dst = null;
		   			try {
						src = new FileInputStream(dbFile).getChannel();
			   			dst = new FileOutputStream(exportDbFile).getChannel();
					
			   			dst.transferFrom(src, 0, src.size());
			   			result = true;
					
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						result = false;
					} catch (Exception e) {
						e.printStackTrace();
						result = false;
					} finally {
						// A failure while closing also makes the result false, even after a full
						// copy.
						try {
							if (src != null ) {
								src.close();
							}
							if (dst != null) {
								dst.close();
							}
						}
						catch (Exception ex) {
							ex.printStackTrace();
							result = false;
						}
					}
				} else {
					result = false;
				}
			}
		}
		
		// Return result
		return result;
	}
}
