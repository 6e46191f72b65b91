package quabedor.flippad.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;

import quabedor.flippad.Flippad;
import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.PublicationDescription;

/**
 * Deletes the file or folder given in the FOLDERPATH extra, working depth-first. It broadcasts a
 * progress message for each directory it enters and a final message once deletion returns.
 */
public class DeleteService extends IntentService{
	
	public static final String NOTIFICATION = PublicationDescription.PACKAGE_NAME;
	public static final String FOLDERPATH = "filepath";
	public static final String MESSAGE = "message";
	
	protected Flippad flippad;

	public DeleteService() {
		super("DeleteService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String path = intent.getStringExtra(FOLDERPATH);
		File folder = new File(path);
		deleteRecursive(folder);
		// Sent after deleteRecursive returns, even if some deletions failed.
		publishResults(getResources().getString(R.string.delete_finish));
	}
	
	private void publishResults(String message) {
		Intent intent = new Intent(NOTIFICATION);
		intent.putExtra(MESSAGE, message);
		sendBroadcast(intent);
	}
	
	/**
	 * Deletes the contents first and then the entry itself, because a directory can only be
	 * removed once it is empty. A plain file skips the loop and is deleted straight away.
	 */
	private void deleteRecursive(File fileOrDirectory) {
		// Sent once per call, which means once for the starting path and once for each
		// subdirectory.
		publishResults(getResources().getString(R.string.delete_progress));
	    if (fileOrDirectory.isDirectory()) {
	        String[] children = fileOrDirectory.list();
	        for (int i = 0; i < children.length; i++) {
	        	
	        	File file =  new File(fileOrDirectory, children[i]);
	        	if (file.isDirectory())
	        	{
	        	    Log.d("DeleteRecursive","Recursive Call" + file.getPath());
	        	    deleteRecursive(file);
	        	}
	        	else
	        	{
	        	    Log.d("DeleteRecursive","Delete File" + file.getPath());
	        	    boolean tmp = file.delete();
	        	    if(!tmp)
	        	        Log.d("DeleteRecursive","DELETE FAIL");
	        	}
	        }	
	    }
	    // This result is not checked, so a directory that is not empty, or a file that could not
	    // be deleted, stays in place without any log line.
	    fileOrDirectory.delete();
	}

}
