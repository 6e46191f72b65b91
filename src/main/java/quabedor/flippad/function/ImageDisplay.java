/*
 * Downloads a cover image from a URL into a covers folder under the app's files directory, keeping
 * the last path segment as the file name. The url and hosturl fields persist between calls on the
 * same instance, while suffixe is reset on each call. Malformed URLs and I/O failures are thrown
 * to the caller.
 */
package quabedor.flippad.function;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import quabedor.flippad.R;

public class ImageDisplay {
	
	URL url = null;
	String suffixe, hosturl;
	
	
	public void downloadCover(String params, Context context) throws IOException {
		Log.d("URL", params);
		
		try {
            // Only the part after the fixed prefix is encoded, so "covers/My Cover.jpg" becomes
            // "covers%2FMy+Cover.jpg" while the prefix keeps its slashes. A URL without the prefix
            // is used as is, whatever an earlier call left.
            suffixe = null;
            if(params.startsWith("http://s3.amazonaws.com/flippad_applications/")){
            	suffixe = params.replace("http://s3.amazonaws.com/flippad_applications/", "");
            	hosturl = params.replace(suffixe, "");
            	suffixe = URLEncoder.encode(suffixe, "UTF-8");
            }
                 
            if(suffixe != null)
                 url = new URL(hosturl+suffixe);
            else
                 url = new URL(params);
		} catch (MalformedURLException e) {
            // Prints the trace, then rethrows so the caller sees the bad URL.
            e.printStackTrace();
            throw e;
		}
		

		InputStream input = null;
		FileOutputStream output = null;
		try {

			// Takes the name from the original, unencoded string, so "covers/My Cover.jpg" is
			// saved as "My Cover.jpg"; with no slash, lastIndexOf gives -1 and the whole string is
			// used.
			String filename = params.substring(params.lastIndexOf('/')+1);
			
			File root = new File(context.getApplicationContext().getFilesDir().toString()
					+ File.separator
					+ context.getResources().getString(R.string.dl_foldername)
					+ File.separator
					+ context.getResources().getString(R.string.dl_foldercovers));
			// Creates any missing parent folders before the output file is opened, since opening
			// it would otherwise fail.
			root.mkdirs();
			File file = new File(root, filename);

			
			input = url.openConnection().getInputStream();
			output = new FileOutputStream(file);

			byte[] buffer = new byte[1024];
			int read;

			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}

		} finally {
			if (output != null) {
				output.close();
			}
			if (input != null) {
				input.close();
			}
		}		
		
	}

}
