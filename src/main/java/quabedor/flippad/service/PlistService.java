/*
 * Downloads two property-list files into a local folder, parses them with the dd-plist library,
 * rebuilds the publication and URI tables from them, then broadcasts a status string.
 * onHandleIntent reads URLs, folder and file names from the start intent, calls downloadPLIST
 * twice, then parsePublicationPLIST and getPublicationPlistData, then parseUriPLIST. The two data
 * methods copy each parsed record into shared instance fields and then call insertInPublication or
 * inserInURI, which build a row from those fields, so the fields must be filled before each
 * insert. Offline, or when a download fails, no table is cleared and the message reports whether
 * stored publications exist.
 */
package quabedor.flippad.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map.Entry;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import quabedor.flippad.R;
import quabedor.flippad.activity.main.SplashActivity;
import quabedor.flippad.database.DatabaseHandler;
import quabedor.flippad.database.Publication;
import quabedor.flippad.database.URI;
import quabedor.flippad.function.ImageDisplay;
import quabedor.flippad.function.Internet;

/**
 * As an IntentService, start intents are handled one at a time on a single worker thread, so the
 * shared catalog_* and uri_* fields are never filled by two intents at once.
 */
public class PlistService extends IntentService
{

	/**
	 * Per-request values, overwritten from the intent extras at the start of every onHandleIntent
	 * call; each *_path joins folder and file name with a slash, e.g. folder cache and name
	 * pub.plist give cache/pub.plist.
	 */
	private String plist_publication_url;
	private String plist_uri_url;
	private String folder_path;
	private String plist_publication_local;
	private String plist_uri_local;
	private String plist_publication_path;
	private String plist_uri_path;
	DatabaseHandler dbh;
	SQLiteDatabase db;

	public PlistService()
	{
		super("PlistService");
	}

	/**
	 * Extra keys a caller sets in the start intent; MESSAGE is the extra of the result broadcast,
	 * whose action is NOTIFICATION.
	 */
	public static final String URL_PUBLICATION_PLIST = "urlpublicationpath";
	public static final String URL_URI_PLIST = "urluripath";
	public static final String FOLDERPATH = "filepath";
	public static final String FILENAME_PUBLICATION = "filenamepublication";
	public static final String FILENAME_URI = "filenameuri";
	public static final String MESSAGE = "message";
	public static final String NOTIFICATION = SplashActivity.PACKAGE_NAME;

	@Override
	protected void onHandleIntent(Intent intent)
	{
		plist_publication_url = intent.getStringExtra(URL_PUBLICATION_PLIST);
		plist_uri_url = intent.getStringExtra(URL_URI_PLIST);
		folder_path = intent.getStringExtra(FOLDERPATH);
		plist_publication_local = intent.getStringExtra(FILENAME_PUBLICATION);
		plist_uri_local = intent.getStringExtra(FILENAME_URI);
		plist_publication_path = folder_path + "/" + plist_publication_local;
		plist_uri_path = folder_path + "/" + plist_uri_local;

		// The handler is built and registered before the online check because both branches read
		// the publication count through dbh.
		dbh = new DatabaseHandler(getApplicationContext());
		DatabaseHandler.initializeInstance(dbh, getApplicationContext());
		db = DatabaseHandler.getInstance(getApplicationContext()).openDatabase();

		if (Internet.isOnline(getApplicationContext()) == true)
		{
			try
			{
				// These paths name the same files downloadPLIST writes, since it builds
				// File(folder, name), which resolves to folder/name.
				File outputpublication = new File(plist_publication_path);
				File outputuri = new File(plist_uri_path);
				// DOWNLOAD PUBLICATION PLIST
				downloadPLIST(plist_publication_url, plist_publication_local, folder_path);
				// DOWNLOAD URI PLIST
				downloadPLIST(plist_uri_url, plist_uri_local, folder_path);
				// PARSE PUBLICATION PLIST
				NSObject[] array = parsePublicationPLIST(outputpublication);
				// An unreadable publication plist keeps the stored rows, which count as when offline.
				if (array == null)
				{
					publishResults(this.getResources().getString(dbh.getPublicationCount() >= 1 ? R.string.plist_found : R.string.plist_not_found));
					return;
				}
				// DELETE ALL PUBLICATIONS IN SQLITE
				// Each table is cleared only after both downloads finish and its own plist reads; an
				// IOException from either download skips this, and the existing rows stay.
				dbh.deleteAllPublications();
				// GET ALL THE DATA ANS INSERT SQLITE
				getPublicationPlistData(array);
				// PARSE URI PLIST
				parseUriPLIST(outputuri);
				// The parse methods catch their own exceptions, so only download IOExceptions
				// reach the catch below, and this message is sent even when parsing stopped part way.
				publishResults(this.getResources().getString(R.string.download_finish));
			} catch (IOException e)
			{
				// Reached only when a download throws; the message is always not found here, even
				// when stored rows exist, unlike the offline branch.
				Log.d("caca 3", e.toString());
				e.printStackTrace();
				publishResults(this.getResources().getString(R.string.plist_not_found));
			}
		} else
		{
			// With no connection nothing is downloaded or cleared; one or more stored publications
			// is reported as found, zero as not found.
			if (dbh.getPublicationCount() >= 1)
			{
				publishResults(this.getResources().getString(R.string.plist_found));
			} else
			{
				publishResults(this.getResources().getString(R.string.plist_not_found));
			}
		}
	}
	
	// PUBLICATION PLIST VARIABLES
	private String catalog_inappid;
	/**
	 * Scratch values for the dictionary being read; getPublicationPlistData resets and fills them,
	 * then insertInPublication reads them, so both must run in that order for each entry.
	 */
	private String catalog_title;
	private String catalog_subtitle;
	private float catalog_price;
	private int catalog_pages;
	private String catalog_categories;
	private NSDate catalog_date;
	private NSDate catalog_releasedate;
	private long catalog_date_time;
	private long catalog_releasedate_time;
	private String catalog_supporturl;
	private String catalog_description;
	private int catalog_index;
	private int catalog_searching;
	private int catalog_bookmark;
	private int catalog_sharing;
	private int catalog_iphonedoublepageenable;
	private int catalog_ipaddoublepageenable;
	private int catalog_landscapemode;
	private String catalog_sampleurl;
	private String catalog_coverurl;
	private String catalog_downloadurl;
	private int catalog_release;

	// URI PLIST VARIABLES
	private String uri_idpublication;
	/**
	 * Scratch values for one annotation, filled by parseUriPLIST and read by inserInURI; unlike
	 * the catalog_* fields they are never reset between records.
	 */
	private int uri_page;
	private String uri_function;
	private float uri_x;
	private float uri_y;
	private float uri_width;
	private float uri_height;

	/**
	 * Any receiver registered for the NOTIFICATION action gets the text in the MESSAGE extra.
	 */
	private void publishResults(String message)
	{
		Intent intent = new Intent(NOTIFICATION);
		intent.putExtra(MESSAGE, message);
		sendBroadcast(intent);
	}

	/**
	 * Deletes any earlier copy first, so after a failed request the old file is gone; the copy
	 * reads up to 1024 bytes per call until read returns -1. Both streams close on success or
	 * failure, and a failure mid-copy leaves a partial file and passes the IOException to the
	 * caller.
	 */
	public static void downloadPLIST(String link, String local, String path) throws IOException
	{
		File file = new File(path);
		File output = new File(path, local);
		if (output.exists())
		{
			output.delete();
		}

		URL url = new URL(link);
		HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
		SSLSocketFactory sslFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		urlConnection.setSSLSocketFactory(sslFactory);
		urlConnection.setHostnameVerifier(new HostnameVerifier() {

			@Override
			public boolean verify(String hostname, SSLSession session)
			{
				Log.d("caca 4", hostname);
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		});
		// The folder must exist before FileOutputStream opens the file, or the open throws.
		file.mkdirs();
		try (InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);
				OutputStream outputStream = new FileOutputStream(output.getPath()))
		{
			urlConnection.getContentLength();
			byte data[] = new byte[1024];
			int count;
			while ((count = inputStream.read(data)) != -1)
			{
				outputStream.write(data, 0, count);
			}
			outputStream.flush();
		}
	}

	/**
	 * Returns the root array's elements, or null when the file is missing, is not a valid plist,
	 * or has a root that is not an array (the cast throws and is caught here); onHandleIntent
	 * treats null as keep the stored rows.
	 */
	public static NSObject[] parsePublicationPLIST(File file)
	{
		NSObject[] array = null;
		try
		{
			NSArray nsarray = (NSArray) PropertyListParser.parse(file);
			array = nsarray.getArray();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Any exception, such as an element that is not a dictionary, a Price that is not numeric
	 * text, or a Date that is not an NSDate, ends the whole loop: rows already inserted stay,
	 * later entries are dropped, and the cover download is skipped.
	 */
	public void getPublicationPlistData(NSObject[] array)
	{
		NSDictionary dic;

		try
		{
			int size = array.length;
			for (int i = 0; i < size; i++)
			{
				dic = (NSDictionary) array[i];
				// Each entry starts empty, so a key it omits takes no value from the entry before.
				catalog_inappid = catalog_title = catalog_subtitle = catalog_categories = catalog_supporturl = catalog_description = "";
				catalog_sampleurl = catalog_coverurl = catalog_downloadurl = "";
				catalog_price = 0;
				catalog_date_time = catalog_releasedate_time = 0;
				catalog_pages = catalog_index = catalog_searching = catalog_bookmark = catalog_sharing = catalog_iphonedoublepageenable = 0;
				catalog_ipaddoublepageenable = catalog_landscapemode = catalog_release = 0;

				// INAPPID
				if (dic.containsKey("ID"))
				{
					// Lower-casing means IDs that differ only in case give the same stored value.
					catalog_inappid = dic.objectForKey("ID").toString().toLowerCase();
				}
				// TITLE
				if (dic.containsKey("Title"))
				{
					catalog_title = dic.objectForKey("Title").toString();
				}
				// SUBTITLE
				if (dic.containsKey("Subtitle"))
				{
					catalog_subtitle = dic.objectForKey("Subtitle").toString();
				}
				// PRICE
				if (dic.containsKey("Price"))
				{
					// Price is parsed from the value's text, e.g. "2.99" gives 2.99f; non-numeric
					// text throws and ends the loop.
					catalog_price = Float.parseFloat(dic.objectForKey("Price").toString());
				}
				// PAGES
				if (dic.containsKey("Pages"))
				{
					catalog_pages = Integer.parseInt(dic.objectForKey("Pages").toString());
				}
				// CATEGORY
				if (dic.containsKey("Category"))
				{
					catalog_categories = dic.objectForKey("Category").toString();
				}
				// DATE
				if (dic.containsKey("Date"))
				{
					// The cast requires a real date value; any other type throws
					// ClassCastException and ends the loop.
					catalog_date = (NSDate) dic.objectForKey("Date");
					catalog_date_time = catalog_date.getDate().getTime();
					catalog_date_time = dbh.convertMillis(catalog_date_time);
				}
				// RELEASE DATE
				if (dic.containsKey("Release date"))
				{
					// An NSDate or an integer sets the release date here; other value types leave it 0.
					if (dic.objectForKey("Release date").getClass().equals(NSDate.class))
					{
						catalog_releasedate = (NSDate) dic.objectForKey("Release date");
						catalog_releasedate_time = catalog_releasedate.getDate().getTime();
						catalog_releasedate_time = dbh.convertMillis(catalog_releasedate_time);
					} else if (dic.objectForKey("Release date").getClass().equals(NSNumber.class))
					{
						catalog_releasedate_time = ((NSNumber) dic.objectForKey("Release date")).longValue();
						catalog_releasedate_time = dbh.convertMillis(catalog_releasedate_time);
					}
				}
				// SUPPORT URL
				if (dic.containsKey("Support URL"))
				{
					catalog_supporturl = dic.objectForKey("Support URL").toString();
				}
				// DESCRPTION
				if (dic.containsKey("Description"))
				{
					catalog_description = dic.objectForKey("Description").toString();
				}
				// INDEX
				if (dic.containsKey("Index"))
				{
					// parseBoolean is true only for the text "true", in any case; other text, such
					// as "1" or "YES", stores 0, and the same holds for each flag below.
					boolean tmp = Boolean.parseBoolean(dic.objectForKey("Index").toString());
					if (tmp)
					{
						catalog_index = 1;
					} else
					{
						catalog_index = 0;
					}
				}
				// SEARCHING
				if (dic.containsKey("Searching"))
				{
					boolean tmp = Boolean.parseBoolean(dic.objectForKey("Searching").toString());
					if (tmp)
					{
						catalog_searching = 1;
					} else
					{
						catalog_searching = 0;
					}
				}
				// BOOKMARKS
				if (dic.containsKey("Bookmarks"))
				{
					boolean tmp = Boolean.parseBoolean(dic.objectForKey("Bookmarks").toString());
					if (tmp)
					{
						catalog_bookmark = 1;
					} else
					{
						catalog_bookmark = 0;
					}
				}
				// SHARING
				if (dic.containsKey("Sharing"))
				{
					boolean tmp = Boolean.parseBoolean(dic.objectForKey("Sharing").toString());
					if (tmp)
					{
						catalog_sharing = 1;
					} else
					{
						catalog_sharing = 0;
					}
				}
				// IPHONDOUBLEPAGES ENABLE
				if (dic.containsKey("iPhone DoublePages enabled"))
				{
					boolean tmp = Boolean.parseBoolean(dic.objectForKey("iPhone DoublePages enabled").toString());
					if (tmp)
					{
						catalog_iphonedoublepageenable = 1;
					} else
					{
						catalog_iphonedoublepageenable = 0;
					}
				}
				// IPAD DOUBLEPAGES ENABLE
				if (dic.containsKey("iPad DoublePages enabled"))
				{
					boolean tmp = Boolean.parseBoolean(dic.objectForKey("iPad DoublePages enabled").toString());
					if (tmp)
					{
						catalog_ipaddoublepageenable = 1;
					} else
					{
						catalog_ipaddoublepageenable = 0;
					}
				}
				// LANDSCAPEMODE
				if (dic.containsKey("Landscape mode"))
				{
					boolean tmp = Boolean.parseBoolean(dic.objectForKey("Landscape mode").toString());
					if (tmp)
					{
						catalog_landscapemode = 1;
					} else
					{
						catalog_landscapemode = 0;
					}
				}
				// SAMPLE URL
				if (dic.containsKey("Sample URL"))
				{
					catalog_sampleurl = dic.objectForKey("Sample URL").toString();
				}
				// COVER URL
				if (dic.containsKey("Cover URL"))
				{
					catalog_coverurl = dic.objectForKey("Cover URL").toString();
				}
				// DOWNLOAD URL
				if (dic.containsKey("Download URL"))
				{
					catalog_downloadurl = dic.objectForKey("Download URL").toString();
				}
				// RELEASE
				if (dic.containsKey("Release"))
				{
					boolean tmp = Boolean.parseBoolean(dic.objectForKey("Release").toString());
					if (tmp)
					{
						catalog_release = 1;
					} else
					{
						catalog_release = 0;
					}
				}
				// REWRITE BUCKET-HOST S3 URLS TO PATH-STYLE S3 URLS
				if (catalog_sampleurl.startsWith("http://flippad_applications.s3.amazonaws.com"))
				{
					catalog_sampleurl = catalog_sampleurl.replace("http://flippad_applications.s3.amazonaws.com/",
							"https://s3.amazonaws.com/flippad_applications/");
				}
				// Only URLs starting with the bucket host are rewritten; the rest of the path
				// after that host is kept unchanged behind the new prefix.
				if (catalog_coverurl.startsWith("http://flippad_applications.s3.amazonaws.com"))
				{
					catalog_coverurl = catalog_coverurl.replace("http://flippad_applications.s3.amazonaws.com/",
							"https://s3.amazonaws.com/flippad_applications/");
				}
				if (catalog_downloadurl.startsWith("http://flippad_applications.s3.amazonaws.com"))
				{
					catalog_downloadurl = catalog_downloadurl.replace("http://flippad_applications.s3.amazonaws.com/",
							"https://s3.amazonaws.com/flippad_applications/");
				}
				// EXECUTE INSERTION
				insertInPublication();
			}
			// RECUPERER LES COUVERTURES DES DERNIERS PRODUITS DES DEUX ONGLETS
			if (this.getResources().getString(R.string.app_type).equals("3"))
			{
				// DOWNLOAD THE COVERS
				ImageDisplay imgDisplay = new ImageDisplay();
				imgDisplay.downloadCover(
						dbh.getLastPublicationInCategory(this.getResources().getString(R.string.cat_first_tab)).getCoverurl(), getApplicationContext());
				imgDisplay.downloadCover(
						dbh.getLastPublicationInCategory(this.getResources().getString(R.string.cat_second_tab)).getCoverurl(), getApplicationContext());
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Expects a root dictionary keyed by publication ID, each value a dictionary keyed by page
	 * number, each page holding an array of annotation dictionaries. Always returns null; the
	 * stored rows are deleted once the root dictionary reads, and new rows are inserted as they are
	 * read.
	 */
	public NSObject[] parseUriPLIST(File file)
	{
		try
		{
			// UNIQUE DICTIONARY
			NSDictionary uridic = (NSDictionary) PropertyListParser.parse(file);
			// DELETE ALL URIS IN SQLITE
			dbh.deleteAllURIs();
			// ITERATOR DICTIONARY
			Iterator<Entry<String, NSObject>> uridiciterator = uridic.getHashMap().entrySet().iterator();
			// The root map is a HashMap, so publications are visited and their URIs inserted in no
			// fixed order, not the order of the file.
			while (uridiciterator.hasNext())
			{
				Entry<String, NSObject> pair = uridiciterator.next();
				// RETRIEVE ID
				uri_idpublication = pair.getKey();
				Log.d("URI PLIST DEBUG", "uri_idpublication : " + uri_idpublication);
				// RETRIEVE PAGE DICTIONARY
				Iterator<Entry<String, NSObject>> uripagediciterator = ((NSDictionary) pair.getValue()).entrySet().iterator();
				while (uripagediciterator.hasNext())
				{
					Entry<String, NSObject> uripagepair = uripagediciterator.next();
					// RETRIEVE PAGE NUMBER
					uri_page = Integer.parseInt(uripagepair.getKey());
					Log.d("URI PLIST DEBUG", "---------- uri_page : " + uri_page);
					// RETRIEVE ANNOTATION ARRAYS
					NSArray uriannotationarray = (NSArray) uripagepair.getValue();
					NSObject[] array = uriannotationarray.getArray();
					// PARSE THE ARRAY AND RETRIEVE ANNOTATIONS
					for (NSObject object : array)
					{
						// A missing key keeps the value from the previous annotation, even across
						// pages and publications; on a fresh service the first such annotation
						// gets null or 0.
						NSDictionary dic = (NSDictionary) object;
						// function
						if (dic.containsKey("function"))
						{
							uri_function = dic.objectForKey("function").toString();
						}
						// x
						if (dic.containsKey("x"))
						{
							uri_x = Float.parseFloat(dic.objectForKey("x").toString());
						}
						// y
						if (dic.containsKey("y"))
						{
							uri_y = Float.parseFloat(dic.objectForKey("y").toString());
						}
						// width
						if (dic.containsKey("width"))
						{
							uri_width = Float.parseFloat(dic.objectForKey("width").toString());
						}
						// height
						if (dic.containsKey("height"))
						{
							uri_height = Float.parseFloat(dic.objectForKey("height").toString());
						}
						Log.d("URI PLIST DEBUG", "--------------------- annotation : " + uri_function + " " + uri_x + " " + uri_y + " " + uri_width + " " + uri_height);
						// Inserts one row per annotation dictionary, so a page with an empty array
						// adds no rows.
						inserInURI();
					}

				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// onHandleIntent ignores this value; the parsed data reaches the database only through
		// inserInURI.
		return null;
	}
	
	
	
	

	/**
	 * Copies the current catalog_* values into a Publication and stores it, so it must run only
	 * after getPublicationPlistData has set them for the current entry.
	 */
	public void insertInPublication()
	{
		Publication publication = new Publication(catalog_inappid, catalog_title, catalog_subtitle, catalog_price, catalog_pages, catalog_categories, catalog_date_time,
				catalog_releasedate_time, catalog_supporturl, catalog_description, catalog_index, catalog_searching, catalog_bookmark, catalog_sharing,
				catalog_iphonedoublepageenable, catalog_ipaddoublepageenable, catalog_landscapemode, catalog_sampleurl, catalog_coverurl, catalog_downloadurl,
				catalog_release);
		dbh.addPublication(publication);
	}

	/**
	 * Builds the row from the current uri_* values, including any left over from an earlier
	 * annotation.
	 */
	public void inserInURI()
	{
		URI uri = new URI(uri_idpublication, uri_page, uri_function, uri_x, uri_y, uri_width, uri_height);
		dbh.addUri(uri);
	}

}
