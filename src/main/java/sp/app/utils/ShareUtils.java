/*
 * Shares data by email: exportCsv writes a string to a file under external storage and passes its
 * path to sendEmail, which builds an ACTION_SEND intent with recipients, subject and attachment.
 * Failures show a long toast instead of throwing.
 */
package sp.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;

import sp.app.myWorkClock.R;

public final class ShareUtils {
	
	public static void exportCsv(
			final Context context, 
			final String[] emailAddresses,
			final String content,
			final String fileNameSuffix) {
		
		// Create filename
		String fileName;
		// Any failure creating the folder or writing the file shows a toast and returns before
		// mailing, which is also why fileName is set afterwards.
		try {
		    String exportPath = Environment.getExternalStorageDirectory() + "/tmp"; 
		    final File dir = new File(exportPath);
		    if (!dir.exists()) {
		    	dir.mkdir();
		    }
		    fileName = Environment.getExternalStorageDirectory() + "/tmp/data" + fileNameSuffix;
		    final File exportFile = new File(fileName);
		    exportFile.deleteOnExit();
			final FileWriter writer = new FileWriter(exportFile);
			try {
				writer.write(content);
				writer.flush();
			} finally {
				writer.close();
			}
		} catch (Exception ex) {
			Toast.makeText(context, 
					context.getString(R.string.failed_to_create_csv_file), 
					Toast.LENGTH_LONG).show();
			return;
		}
		
		// Share the file
		ShareUtils.sendEmail(
				context,
				emailAddresses,
				context.getString(R.string.app_name),
				fileName);
	}
	
	public static void sendEmail(
			final Context context,
			final String[] sendTo, 
			final String title, 
			final String filePath) {
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			
			// Address
			try {
				// Errors while adding recipients or the attachment are swallowed by the inner
				// catch, so the intent is still sent with whatever was set before.
				if (sendTo != null) {
					i.putExtra(Intent.EXTRA_EMAIL, sendTo);
				}
				
				if (filePath != null) {
				
					// File
					File fileIn = new File(filePath);
					
					// Handle the MIME type
					String extension = 
							MimeTypeMap.getFileExtensionFromUrl(filePath);
					// For a path ending in "data.csv" the extension is "csv", and its MIME type
					// comes from the platform map.
					String mimeType = 
							MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
					if (mimeType == null) { // Unknown types handled this way
						mimeType = "application/octet-stream";
					}
				
					// Continue preparing Intent
				    i.setType(mimeType);
					Uri u = Uri.fromFile(fileIn);
					i.putExtra(Intent.EXTRA_STREAM, u);
				} else {
					i.setType("message/rfc822");  // Used when no attachment
				}
			} catch (Exception e) {
			
			}
			
			// Title
			if (title != null) {
				i.putExtra(Intent.EXTRA_SUBJECT, title);
			}
			
			// Start the activity
			context.startActivity(i);
		} catch (Exception ex) {
			// Reached when startActivity fails, for instance when no app handles ACTION_SEND.
			Toast.makeText(context, context.getString(R.string.send_mail_intent_error), Toast.LENGTH_LONG).show();
		}
	}
	
	public static String[] toEmailArray(final String emailAddress) {
		final String[] result;
		// An empty address gives null, so sendEmail adds no recipients; a null address is not
		// equal to "" and yields an array holding null.
		if (!"".equals(emailAddress)) {
			result = new String[]{ emailAddress };
		} else {
			result = null;
		}
		return result;
	}
	
	
}
