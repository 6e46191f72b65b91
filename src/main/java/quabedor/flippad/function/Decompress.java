package quabedor.flippad.function;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
	private String _zipname;
	private String _zippath;
	
	public Decompress(String zipname, String zippath) {
		_zipname = zipname;
		_zippath = zippath;
		
		// Creates the target folder up front, since an empty name resolves to _zippath itself.
		_dirChecker("");
	}
	
	/**
	 * Any failure is logged and ends the extraction, and entries already written stay on disk. The
	 * failure is then thrown on, so the caller knows the folder is incomplete.
	 */
	public void unzip() throws IOException {
		try (FileInputStream fileinputstream = new FileInputStream(_zipname);
			 ZipInputStream zipinputstream = new ZipInputStream(fileinputstream)) {
			ZipEntry zipentry;

			while ((zipentry = zipinputstream.getNextEntry()) != null) {
				if(zipentry.isDirectory()) {
					// Directory names are URL-decoded like file names, so both name the same
					// folders.
					String dir = URLDecoder.decode(zipentry.getName(), "UTF-8");
					if (!_isInside(new File(_zippath + File.separator + dir))) {
						Log.w("Decompress unzip", "skipping entry outside target folder: " + dir);
						continue;
					}
					_dirChecker(dir);
				} else {
					String name = URLDecoder.decode(zipentry.getName(), "UTF-8");
					Log.d("Decompress unzip", name);
					
					File outfile = new File(_zippath+File.separator+name);
					// Checks the decoded name, so an encoded "../" cannot escape the target
					// folder.
					if (!_isInside(outfile)) {
						Log.w("Decompress unzip", "skipping entry outside target folder: " + name);
						continue;
					}
					// An archive need not list a file's folders as entries of their own.
					outfile.getParentFile().mkdirs();
					
					try (FileOutputStream fileoutputstream = new FileOutputStream(outfile)) {
						byte[] buffer = new byte[8192];
						
						int read = 0;
						while ((read = zipinputstream.read(buffer)) != -1) {
							fileoutputstream.write(buffer, 0, read);
						}
					}
					// Output is written with the same name a later entry may reuse;
					// FileOutputStream truncates, so the last entry wins.
					zipinputstream.closeEntry();
				}
			}
			
		} catch(Exception e) {
			Log.e("Decompress", "unzip", e);
			throw e;
		}
	}
	
	private boolean _isInside(File target) throws IOException {
		String base = new File(_zippath + File.separator).getCanonicalPath();
		String path = target.getCanonicalPath();
		if (path.equals(base)) {
			return true;
		}
		// The separator is appended before the prefix test, so a base of /data/out does not accept
		// the sibling /data/out2/x.
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return path.startsWith(base);
	}
	
	private void _dirChecker(String dir) {
		File f = new File(_zippath + File.separator + dir);

		if(!f.isDirectory()) {
			f.mkdirs();
		}
	}
}
