/*
 * Stores publications, page regions (the uri table) and users in one SQLite database and maps
 * their rows to Publication, URI and User objects. One shared handler keeps a reference-counted
 * connection: initializeInstance records a helper and a context the first time it runs, and each
 * data method calls getInstance(ctx).openDatabase() first and closeDatabase() last. The connection
 * opens when the count goes from 0 to 1 and closes when it drops back to 0. The category queries
 * first check whether a user row exists for either of two app codes read from resources and, if
 * one does, keep only publications dated inside that user's start and end dates. onCreate defines
 * all three tables, and onUpgrade and the two delete-all methods drop tables and rebuild them
 * through it.
 */
package quabedor.flippad.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import quabedor.flippad.R;

/**
 * Schema definition and data access in one class. Data methods reach the database through the
 * shared instance returned by getInstance(ctx), not through the object they are called on.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 1;

	/**
	 * Database file name handed to SQLiteOpenHelper by the constructor.
	 */
	private static final String DATABASE_NAME = "flippad";

	/**
	 * Helper whose getWritableDatabase supplies the shared connection. It is set only by the first
	 * initializeInstance call that finds no instance; later calls leave it unchanged.
	 */
	private static SQLiteOpenHelper mDatabaseHelper;
	/**
	 * Connection returned by openDatabase. It is shared by every caller while mOpenCounter is
	 * above zero and is closed when the counter returns to zero.
	 */
	private SQLiteDatabase mDatabase;
	/**
	 * Number of openDatabase calls not yet matched by closeDatabase. Every data method must pair
	 * its open with one close, or the connection stays open or closes under another caller.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();
	/**
	 * Shared handler created once by initializeInstance; getInstance returns it.
	 */
	private static DatabaseHandler instance; 

	// Publication Table Columns names
	public static final String TABLE_Publication = "Publication";

	/**
	 * Row id column. The uri and user tables use the same "_id" name, which is why getUri can
	 * select on this constant for the uri table.
	 */
	public static final String KEY_AUTOINCREMENT = "_id";
	/**
	 * These eight names are columns of the user table, even though they are declared among the
	 * publication names; onCreate places them in TABLE_USER.
	 */
	public static final String KEY_ID_USER = "id_user";
	public static final String KEY_FIRST_NAME_USER = "first_name_user";
	public static final String KEY_LAST_NAME_USER = "last_name_user";
	public static final String KEY_EMAIL_USER = "email_user";
	public static final String KEY_START_DATE_USER = "start_date_user";
	public static final String KEY_END_DATE_USER = "end_date_user";
	public static final String KEY_DEVICE_CODE = "key_device_code";
	public static final String KEY_APP_CODE = "key_app_code";


	/**
	 * Publication columns. Their positions in a SELECT * result follow the order in onCreate, not
	 * the order of these declarations.
	 */
	public static final String KEY_INAPPID = "inapp_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_SUBTITLE = "subtitle";
	public static final String KEY_RELEASEDATE = "release_date";
	public static final String KEY_SUPPORTURL = "support_url";
	public static final String KEY_IPHONEDOUBLEPAGEENABLED = "iphone_double_page_enabled";
	public static final String KEY_LANDSCAPE = "landscape";
	public static final String KEY_COVERURL = "cover_url";
	public static final String KEY_IPADDOUBLEPAGEENABLED = "ipad_double_page_enabled";
	public static final String KEY_SAMPLEURL = "sample_url";
	public static final String KEY_DOWNLOADURL = "download_url";
	public static final String KEY_SEARCHING = "searching";
	public static final String KEY_BOOKMARK = "bookmark";
	public static final String KEY_SHARING = "sharing";
	public static final String KEY_INDEX = "indexation";
	public static final String KEY_CATEGORIES = "categories";
	/**
	 * Stored as INTEGER. The category queries sort on it and compare it with a user's start and
	 * end dates.
	 */
	public static final String KEY_DATE = "date";
	public static final String KEY_PRICE = "price";
	public static final String KEY_PAGES = "pages";
	/**
	 * A value of 1 marks a publication as released. The displayed, count and "last" queries keep
	 * only rows with release = 1.
	 */
	public static final String KEY_RELEASE = "release";



	// Table URI Columns names
	public static final String TABLE_URI = "uri";

	/**
	 * Same "_id" string as KEY_AUTOINCREMENT.
	 */
	public static final String KEY_AUTOINCREMENT_URI = "_id";
	/**
	 * Publication identifier kept as TEXT. getAllUrisByPublication matches it with exact equality.
	 */
	public static final String KEY_IDPUBLICATION_URI = "_id_publication_uri";
	public static final String KEY_PAGE_URI = "_id_page_uri";
	public static final String KEY_FUNCTION_URI = "_id_function_uri";
	/**
	 * The four geometry columns are REAL, and the readers parse them back as float.
	 */
	public static final String KEY_Y_URI = "_id_y_uri";
	public static final String KEY_X_URI = "_id_x_uri";
	public static final String KEY_HEIGHT_URI = "_id_height_uri";
	public static final String KEY_WIDTH_URI = "_id_width_uri";

	//Table User

	public static final String TABLE_USER = "user";
	/**
	 * Same "_id" name again; deleteUser and getUser select on it.
	 */
	public static final String KEY_AUTOINCREMENT_USER = "_id";

	/**
	 * Only passes the name and version to SQLiteOpenHelper. It sets neither the shared instance
	 * nor ctx, so a handler built here still reads and writes through getInstance(ctx).
	 */
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs once in effect: after instance is set, later calls change nothing, so the first
	 * caller's helper and context stay in use. Synchronized so that two threads cannot both create
	 * an instance.
	 */
	public static synchronized void initializeInstance(SQLiteOpenHelper helper, Context context) {
		if (instance == null) {
			// ctx is assigned before the instance is built, because every data method later passes
			// it back to getInstance.
			ctx = context;
			instance = new DatabaseHandler(ctx);
			mDatabaseHelper = helper;
		}
	}

	/**
	 * Returns the shared handler. If none exists yet, it creates one with whatever helper is
	 * already stored.
	 */
	public static synchronized DatabaseHandler getInstance(Context context) {
		if (instance == null) {
			// The context argument becomes ctx only on this first-time path; once an instance
			// exists, the argument is ignored.
			initializeInstance(mDatabaseHelper, context);
		}
		
		return instance;
	}

	/**
	 * Reference-counted open. Only the caller that raises the count from 0 to 1 asks the helper
	 * for a writable database; the others get the same object. Trace: two nested opens move the
	 * count 0→1 (opened) and then 1→2 (reused).
	 */
	public synchronized SQLiteDatabase openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {
			// The connection comes from the helper given to initializeInstance, not from this
			// object's own SQLiteOpenHelper state.
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	/**
	 * Reverse of openDatabase. Continuing the trace, two closes move the count 2→1 (kept) and then
	 * 1→0 (closed).
	 */
	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			// Runs only when the last user releases the connection. A later openDatabase then
			// fetches a fresh one from the helper.
			mDatabase.close();

		}
	}

	/**
	 * Creates all three tables. Each statement uses IF NOT EXISTS, so deleteAllPublications and
	 * deleteAllURIs can call this after dropping a single table and leave the other tables
	 * untouched.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// The column order here fixes the indexes that the SELECT * readers use: 0 is _id, 4 is
		// price, 7 is date and 21 is release. Inserting a column shifts every later index in those
		// readers.
		String CREATE_Publication_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_Publication + "("
				+ KEY_AUTOINCREMENT + " INTEGER PRIMARY KEY, "
				+ KEY_INAPPID + " TEXT, " 
				+ KEY_TITLE + " TEXT, "
				+ KEY_SUBTITLE + " TEXT, "
				+ KEY_PRICE + " REAL, "
				+ KEY_PAGES + " INTEGER, "
				+ KEY_CATEGORIES + " TEXT, "
				+ KEY_DATE + " INTEGER, "
				+ KEY_RELEASEDATE + " INTEGER, "
				+ KEY_SUPPORTURL + " TEXT, "
				+ KEY_DESCRIPTION + " TEXT, "
				+ KEY_INDEX + " INTEGER, "
				+ KEY_SEARCHING + " INTEGER, "
				+ KEY_BOOKMARK + " INTEGER, "
				+ KEY_SHARING + " INTEGER, "
				+ KEY_IPHONEDOUBLEPAGEENABLED + " INTEGER, "
				+ KEY_IPADDOUBLEPAGEENABLED + " INTEGER, "
				+ KEY_LANDSCAPE + " INTEGER, "
				+ KEY_SAMPLEURL + " TEXT, "
				+ KEY_COVERURL + " TEXT, "
				+ KEY_DOWNLOADURL + " TEXT, "
				+ KEY_RELEASE + " INTEGER"
				+ ")"; 

		// Executes the DDL on the database object SQLiteOpenHelper passed in, rather than through
		// openDatabase, so the reference counter is not involved.
		db.execSQL(CREATE_Publication_TABLE);


		// Uri column order is _id, publication id, page, function, x, y, width, height. getAllUri
		// and getAllUrisByPublication read indexes 0 to 7 in that order.
		String CREATE_URI_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_URI + "("
				+ KEY_AUTOINCREMENT_URI + " INTEGER PRIMARY KEY, "
				+ KEY_IDPUBLICATION_URI + " TEXT, " 
				+ KEY_PAGE_URI + " INTEGER, "
				+ KEY_FUNCTION_URI + " TEXT, "
				+ KEY_X_URI + " REAL, "
				+ KEY_Y_URI + " REAL, "
				+ KEY_WIDTH_URI + " REAL, "
				+ KEY_HEIGHT_URI + " REAL"
				+ ")"; 

		db.execSQL(CREATE_URI_TABLE);


		// The app-code column at the end is what isConnected, getUserByCodeApp and
		// deleteUserByCode search on.
		String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_USER + "("
				+ KEY_AUTOINCREMENT_USER + " INTEGER PRIMARY KEY, "
				+ KEY_FIRST_NAME_USER + " TEXT, " 
				+ KEY_LAST_NAME_USER + " TEXT, "
				+ KEY_ID_USER + " TEXT, "
				+ KEY_EMAIL_USER + " TEXT, "
				+ KEY_START_DATE_USER + " INTEGER, "
				+ KEY_END_DATE_USER + " INTEGER, "
				+ KEY_DEVICE_CODE + " TEXT, "
				+ KEY_APP_CODE + " TEXT"
				+ ")"; 

		db.execSQL(CREATE_USER_TABLE);



	}

	/**
	 * Any version change drops all three tables and recreates them empty, so stored publications,
	 * regions and users are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The tables are dropped before onCreate runs; with IF NOT EXISTS still in place, onCreate
		// would otherwise leave the old schemas as they were.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Publication);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_URI);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);

		// Create tables again
		onCreate(db);

	}

	// Adding new publication
	public void addPublication(Publication publication) {
		// Opens through the shared instance so that the reference count covers this write.
		SQLiteDatabase db = getInstance(ctx).openDatabase();

		// _id is not put into the values, so SQLite assigns the row id.
		ContentValues values = new ContentValues();
		values.put(KEY_INAPPID, publication.getInappId()); // inapp_id
		values.put(KEY_TITLE, publication.getTitle()); //title
		values.put(KEY_SUBTITLE, publication.getSubtitle()); // subtitle
		values.put(KEY_PRICE, publication.getPrice()); //Price
		values.put(KEY_PAGES, publication.getPages()); //Pages
		values.put(KEY_CATEGORIES, publication.getCategories());//Categories
		values.put(KEY_DATE, publication.getDate());
		values.put(KEY_RELEASEDATE, publication.getReleasedate());
		values.put(KEY_SUPPORTURL, publication.getSupporturl());
		values.put(KEY_DESCRIPTION, publication.getDescription());
		values.put(KEY_INDEX, publication.getIndex());
		values.put(KEY_SEARCHING, publication.getSearching());
		values.put(KEY_BOOKMARK, publication.getBookmark());
		values.put(KEY_SHARING, publication.getSharing());
		values.put(KEY_IPHONEDOUBLEPAGEENABLED, publication.getIphonedoublepageenabled());
		values.put(KEY_IPADDOUBLEPAGEENABLED, publication.getIpaddoublepageenabled());
		values.put(KEY_LANDSCAPE, publication.getLandscapemode());
		values.put(KEY_SAMPLEURL, publication.getSampleurl());
		values.put(KEY_COVERURL, publication.getCoverurl());
		values.put(KEY_DOWNLOADURL, publication.getDownloadurl());
		// Release is stored as given. Only rows whose value is 1 are counted as released by the
		// query methods.
		values.put(KEY_RELEASE, publication.getRelease());

		// Inserting Row
		db.insert(TABLE_Publication, null, values);
		//2nd argument is String containing nullColumnHack
		getInstance(ctx).closeDatabase();
	}

	// Getting single publication
	public Publication getPublication(int id) {
		// Fetches one publication by row id through a projection that leaves out _id.
		Publication publication;

		SQLiteDatabase db = getInstance(ctx).openDatabase();
		Cursor cursor;


		// Because _id is not in the projection, index 0 here is inapp_id and index 20 is release,
		// one lower than in the SELECT * readers.
		cursor = db.query(TABLE_Publication, 
				new String[] { KEY_INAPPID, KEY_TITLE, KEY_SUBTITLE, KEY_PRICE, KEY_PAGES, KEY_CATEGORIES, KEY_DATE, 
				KEY_RELEASEDATE, KEY_SUPPORTURL, KEY_DESCRIPTION, KEY_INDEX, KEY_SEARCHING, KEY_BOOKMARK, 
				KEY_SHARING, KEY_IPHONEDOUBLEPAGEENABLED, KEY_IPADDOUBLEPAGEENABLED, KEY_LANDSCAPE, KEY_SAMPLEURL,
				KEY_COVERURL, KEY_DOWNLOADURL, KEY_RELEASE }, KEY_AUTOINCREMENT+"=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		// Positions the cursor on the single matching row before it is read.
		if (cursor!= null)
			cursor.moveToFirst();


		// The constructor arguments follow the projection order. Numeric columns are read as
		// strings and parsed, so each of them must hold a value for the parse to succeed.
		publication = new Publication(cursor.getString(0), cursor.getString(1), cursor.getString(2), Float.parseFloat(cursor.getString(3)), 
				Integer.parseInt(cursor.getString(4)), cursor.getString(5), Long.parseLong(cursor.getString(6)),
				Long.parseLong(cursor.getString(7)), cursor.getString(8), cursor.getString(9), 
				Integer.parseInt(cursor.getString(10)), Integer.parseInt(cursor.getString(11)), 
				Integer.parseInt(cursor.getString(12)), Integer.parseInt(cursor.getString(13)), 
				Integer.parseInt(cursor.getString(14)), Integer.parseInt(cursor.getString(15)), 
				Integer.parseInt(cursor.getString(16)), cursor.getString(17), cursor.getString(18), 
				cursor.getString(19), Integer.parseInt(cursor.getString(20)));
		// The cursor is closed before the connection is released.
		cursor.close();
		getInstance(ctx).closeDatabase();
		// return Publication

		return publication;
	}

	// Getting All Publications

	public List<Publication> getAllPublications() {
		// Returns every publication row in the order SQLite yields it; an empty table gives an
		// empty list.
		List<Publication> publicationList = new ArrayList<Publication>();
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_Publication;
		// Opened after the query string is built; the matching close comes after the cursor is
		// closed.
		SQLiteDatabase db = getInstance(ctx).openDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			// moveToFirst guards the loop, so no row is read when the result is empty.
			do {
				Publication publication = new Publication();
				// Indexes follow the column order in onCreate, with _id at 0 and release at 21.
				publication.setAutoincrement(Integer.parseInt(cursor.getString(0)));
				publication.setInappId(cursor.getString(1));
				publication.setTitle(cursor.getString(2));
				publication.setSubtitle(cursor.getString(3));
				// Price is stored as REAL and parsed back into a float.
				publication.setPrice(Float.parseFloat(cursor.getString(4)));
				publication.setPages(Integer.parseInt(cursor.getString(5)));
				publication.setCategories(cursor.getString(6));
				publication.setDate(Long.parseLong(cursor.getString(7)));
				publication.setReleasedate(Long.parseLong(cursor.getString(8)));
				publication.setSupporturl(cursor.getString(9));
				publication.setDescription(cursor.getString(10));
				publication.setIndex(Integer.parseInt(cursor.getString(11)));
				publication.setSearching(Integer.parseInt(cursor.getString(12)));
				publication.setBookmark(Integer.parseInt(cursor.getString(13)));
				publication.setSharing(Integer.parseInt(cursor.getString(14)));
				publication.setIphonedoublepageenabled(Integer.parseInt(cursor.getString(15)));
				publication.setIpaddoublepageenabled(Integer.parseInt(cursor.getString(16)));
				publication.setLandscapemode(Integer.parseInt(cursor.getString(17)));
				publication.setSampleurl(cursor.getString(18)); 
				publication.setCoverurl(cursor.getString(19));
				publication.setDownloadurl(cursor.getString(20));
				publication.setRelease(Integer.parseInt(cursor.getString(21)));
				// Adding publication to list
				publicationList.add(publication);
			} while (cursor.moveToNext());

		}
		// The cursor must be closed before closeDatabase, which may close the shared connection.
		cursor.close();
		getInstance(ctx).closeDatabase();
		// return publication list
		return publicationList;
	}

	//Count all publications
	public int getPublicationCount() {
		// Counts the rows by fetching all of them and reading the cursor size.
		String countQuery = "SELECT * FROM " + TABLE_Publication;
		SQLiteDatabase db = getInstance(ctx).openDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		
		 // getCount gives the number of rows in the result, which is 0 for an empty table.
		 int count = cursor.getCount();
		 cursor.close();
		 getInstance(ctx).closeDatabase();
		 return count;
	}
	
	public int getReleasedPublicationCount() {
		// The count is the number of rows with release = 1; the ORDER BY does not change that
		// number.
		String countQuery = "SELECT * FROM " + TABLE_Publication + " WHERE " + KEY_RELEASE + "=1 ORDER BY " + KEY_DATE + " DESC";
		SQLiteDatabase db = getInstance(ctx).openDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		
		 int count = cursor.getCount();
		 cursor.close();
		 getInstance(ctx).closeDatabase();
		 return count;
	}
	
	/**
	 * Same filter as getDisplayedPublicationsInCategory, but only the number of matching rows is
	 * returned.
	 */
	public int getReleasedPublicationCountInCategory(String categories,Context context) {
		String countQuery = "";
		// The first code is checked before the second, so when both are connected the first one
		// decides the query. In both dated branches the date window comes from the user matching
		// the code, as in getDisplayedPublicationsInCategory. Each lookup opens and closes the
		// connection on its own.
		if(isConnected(context.getResources().getString(R.string.cat_first_code))){
			// The user's dates are concatenated into the SQL as numbers, and only categories is
			// bound. Trace: a user with start 100 and end 200 gives "date >= 100 AND date <= 200",
			// so both ends are included.
			countQuery = "SELECT * FROM " + TABLE_Publication + " WHERE " + KEY_RELEASE + " =1 AND " + KEY_CATEGORIES + " LIKE ? AND " + KEY_DATE + " >= "+ getUserByCodeApp(context.getResources().getString(R.string.cat_first_code)).getStartDate()+
					" AND " + KEY_DATE + " <= " + getUserByCodeApp(context.getResources().getString(R.string.cat_first_code)).getEndDate() + " ORDER BY " + KEY_DATE + " DESC";
		}else if(isConnected(context.getResources().getString(R.string.cat_second_code))){
			countQuery = "SELECT * FROM " + TABLE_Publication + " WHERE " + KEY_RELEASE + "=1 AND " + KEY_CATEGORIES + " LIKE ? AND " + KEY_DATE + " >= "+ getUserByCodeApp(context.getResources().getString(R.string.cat_second_code)).getStartDate()+
					" AND " + KEY_DATE + " <= " + getUserByCodeApp(context.getResources().getString(R.string.cat_second_code)).getEndDate() + " ORDER BY " + KEY_DATE + " DESC";
		}else{
			// With neither code connected, the category match alone decides which released rows
			// are counted.
			countQuery = "SELECT * FROM " + TABLE_Publication + " WHERE " + KEY_RELEASE + "=1 AND " + KEY_CATEGORIES + " LIKE ? ORDER BY " + KEY_DATE + " DESC";
		}
		SQLiteDatabase db = getInstance(ctx).openDatabase();
		// The single ? in each branch takes categories, passed as a LIKE pattern unchanged.
		Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(categories)});
		
		 int count = cursor.getCount();
		 cursor.close();
		 getInstance(ctx).closeDatabase();
		 return count;
	}




	/**
	 * Returns all released publications with no category or date filter. Without ORDER BY, the
	 * order is whatever SQLite yields.
	 */
	public List<Publication> getDisplayedPublications() {
		List<Publication> publicationList = new ArrayList<Publication>();
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_Publication + " WHERE "+ KEY_RELEASE +" =1";
		SimpleDateFormat sdfNumber = new SimpleDateFormat("yyyyMMddHHmmss");
		String sysDate = sdfNumber.format(new Date());
		// Opened after the query text is ready.
		SQLiteDatabase db = getInstance(ctx).openDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Publication publication = new Publication();


				// Same index mapping as getAllPublications, since SELECT * returns the onCreate
				// column order.
				publication.setAutoincrement(Integer.parseInt(cursor.getString(0)));
				publication.setInappId(cursor.getString(1));
				publication.setTitle(cursor.getString(2));			
				publication.setSubtitle(cursor.getString(3));
				publication.setPrice(Float.parseFloat(cursor.getString(4)));
				publication.setPages(Integer.parseInt(cursor.getString(5)));
				publication.setCategories(cursor.getString(6));
				publication.setDate(Long.parseLong(cursor.getString(7)));
				publication.setReleasedate(Long.parseLong(cursor.getString(8)));
				publication.setSupporturl(cursor.getString(9));
				publication.setDescription(cursor.getString(10));
				publication.setIndex(Integer.parseInt(cursor.getString(11)));
				publication.setSearching(Integer.parseInt(cursor.getString(12)));
				publication.setBookmark(Integer.parseInt(cursor.getString(13)));
				publication.setSharing(Integer.parseInt(cursor.getString(14)));
				publication.setIphonedoublepageenabled(Integer.parseInt(cursor.getString(15)));
				publication.setIpaddoublepageenabled(Integer.parseInt(cursor.getString(16)));
				publication.setLandscapemode(Integer.parseInt(cursor.getString(17)));
				publication.setSampleurl(cursor.getString(18)); 
				publication.setCoverurl(cursor.getString(19));
				publication.setDownloadurl(cursor.getString(20));
				publication.setRelease(Integer.parseInt(cursor.getString(21)));
				// Adding publication to list
				publicationList.add(publication);
			} while (cursor.moveToNext());

		}
		// The cursor is closed before the connection is released.
		cursor.close();

		getInstance(ctx).closeDatabase();
		// return publication list
		return publicationList;
	}


	// Get displayed Publication by category
	public List<Publication> getDisplayedPublicationsInCategory(String categories,Context context) {
		// Picks one of three queries: the first app code's date window, else the second's, else
		// the category alone. In every case results are released rows sorted newest date first.
		List<Publication> publicationList = new ArrayList<Publication>();
		// Select All Query
		String selectQuery = "";
		// Each isConnected and getUserByCodeApp call opens and closes the connection on its own,
		// before this method opens it for the main query.
		if(isConnected(context.getResources().getString(R.string.cat_first_code))){
			selectQuery = "SELECT * FROM " + TABLE_Publication + " WHERE "+ KEY_RELEASE +" =1 AND " + KEY_CATEGORIES + " LIKE ? AND " + KEY_DATE + " >= "+ getUserByCodeApp(context.getResources().getString(R.string.cat_first_code)).getStartDate()+
					" AND " + KEY_DATE + " <= " + getUserByCodeApp(context.getResources().getString(R.string.cat_first_code)).getEndDate() + " ORDER BY " + KEY_DATE + " DESC";
			}else if(isConnected(context.getResources().getString(R.string.cat_second_code))){
				selectQuery = "SELECT * FROM " + TABLE_Publication + " WHERE "+ KEY_RELEASE +" =1 AND " + KEY_CATEGORIES + " LIKE ? AND " + KEY_DATE + " >= "+ getUserByCodeApp(context.getResources().getString(R.string.cat_second_code)).getStartDate()+
						" AND " + KEY_DATE + " <= " + getUserByCodeApp(context.getResources().getString(R.string.cat_second_code)).getEndDate() + " ORDER BY " + KEY_DATE + " DESC";
			}else{
				// Without a connected code there is no date bound, so every released row whose
				// category matches is returned.
				selectQuery = "SELECT * FROM " + TABLE_Publication + " WHERE "+ KEY_RELEASE +" =1 AND " + KEY_CATEGORIES + " LIKE ? ORDER BY " + KEY_DATE + " DESC";
			}
		SQLiteDatabase db = getInstance(ctx).openDatabase();
		// categories fills the single placeholder that all three query texts contain.
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(categories)});
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Publication publication = new Publication();


				// Same column indexes as the SELECT * readers above.
				publication.setAutoincrement(Integer.parseInt(cursor.getString(0)));
				publication.setInappId(cursor.getString(1));
				publication.setTitle(cursor.getString(2));			
				publication.setSubtitle(cursor.getString(3));
				publication.setPrice(Float.parseFloat(cursor.getString(4)));
				publication.setPages(Integer.parseInt(cursor.getString(5)));
				publication.setCategories(cursor.getString(6));
				publication.setDate(Long.parseLong(cursor.getString(7)));
				publication.setReleasedate(Long.parseLong(cursor.getString(8)));
				publication.setSupporturl(cursor.getString(9));
				publication.setDescription(cursor.getString(10));
				publication.setIndex(Integer.parseInt(cursor.getString(11)));
				publication.setSearching(Integer.parseInt(cursor.getString(12)));
				publication.setBookmark(Integer.parseInt(cursor.getString(13)));
				publication.setSharing(Integer.parseInt(cursor.getString(14)));
				publication.setIphonedoublepageenabled(Integer.parseInt(cursor.getString(15)));
				publication.setIpaddoublepageenabled(Integer.parseInt(cursor.getString(16)));
				publication.setLandscapemode(Integer.parseInt(cursor.getString(17)));
				publication.setSampleurl(cursor.getString(18)); 
				publication.setCoverurl(cursor.getString(19));
				publication.setDownloadurl(cursor.getString(20));
				publication.setRelease(Integer.parseInt(cursor.getString(21)));
				// Adding publication to list
				publicationList.add(publication);
			} while (cursor.moveToNext());

		}
		// The cursor is closed before the connection is released.
		cursor.close();

		getInstance(ctx).closeDatabase();
		// return publication list
		return publicationList;
	}


	// Get last Publication
	public Publication getLastPublication() {
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_Publication + " WHERE "+ KEY_RELEASE +" =1 ORDER BY " + KEY_DATE + " DESC";
		// The query sorts released rows by date descending, so the first row is the newest.
		SQLiteDatabase db = getInstance(ctx).openDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// The first row is the latest released one. With no released rows there is none: null.
		if (!cursor.moveToFirst()) {
			cursor.close();
			getInstance(ctx).closeDatabase();
			return null;
		}
		// Built only once a row is known to exist.
		Publication publication = new Publication();

		// Reads by the onCreate column order, the same as the list readers.
		publication.setAutoincrement(Integer.parseInt(cursor.getString(0)));
		publication.setInappId(cursor.getString(1));
		publication.setTitle(cursor.getString(2));			
		publication.setSubtitle(cursor.getString(3));
		publication.setPrice(Float.parseFloat(cursor.getString(4)));
		publication.setPages(Integer.parseInt(cursor.getString(5)));
		publication.setCategories(cursor.getString(6));
		publication.setDate(Long.parseLong(cursor.getString(7)));
		publication.setReleasedate(Long.parseLong(cursor.getString(8)));
		publication.setSupporturl(cursor.getString(9));
		publication.setDescription(cursor.getString(10));
		publication.setIndex(Integer.parseInt(cursor.getString(11)));
		publication.setSearching(Integer.parseInt(cursor.getString(12)));
		publication.setBookmark(Integer.parseInt(cursor.getString(13)));
		publication.setSharing(Integer.parseInt(cursor.getString(14)));
		publication.setIphonedoublepageenabled(Integer.parseInt(cursor.getString(15)));
		publication.setIpaddoublepageenabled(Integer.parseInt(cursor.getString(16)));
		publication.setLandscapemode(Integer.parseInt(cursor.getString(17)));
		publication.setSampleurl(cursor.getString(18)); 
		publication.setCoverurl(cursor.getString(19));
		publication.setDownloadurl(cursor.getString(20));
		publication.setRelease(Integer.parseInt(cursor.getString(21)));



		// The cursor and then the connection are released on this path as well as on the empty
		// path above.
		cursor.close();
		getInstance(ctx).closeDatabase();
		return publication;
	}

	// Get last Publication for category
	public Publication getLastPublicationInCategory(String categories) {
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_Publication + " WHERE "+ KEY_RELEASE +" =1 AND " + KEY_CATEGORIES + " LIKE ? ORDER BY " + KEY_DATE + " DESC"; 
		// Same ordering as getLastPublication, restricted to categories matching the LIKE pattern.
		SQLiteDatabase db = getInstance(ctx).openDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(categories)});

		// The latest released row within the category. The pattern goes to LIKE unchanged. With no
		// released rows in it, getString throws.
		cursor.moveToFirst();
		// Filled from the first row, which is the newest matching publication.
		Publication publication = new Publication();

		// Index mapping matches the other SELECT * readers.
		publication.setAutoincrement(Integer.parseInt(cursor.getString(0)));
		publication.setInappId(cursor.getString(1));
		publication.setTitle(cursor.getString(2));			
		publication.setSubtitle(cursor.getString(3));
		publication.setPrice(Float.parseFloat(cursor.getString(4)));
		publication.setPages(Integer.parseInt(cursor.getString(5)));
		publication.setCategories(cursor.getString(6));
		publication.setDate(Long.parseLong(cursor.getString(7)));
		publication.setReleasedate(Long.parseLong(cursor.getString(8)));
		publication.setSupporturl(cursor.getString(9));
		publication.setDescription(cursor.getString(10));
		publication.setIndex(Integer.parseInt(cursor.getString(11)));
		publication.setSearching(Integer.parseInt(cursor.getString(12)));
		publication.setBookmark(Integer.parseInt(cursor.getString(13)));
		publication.setSharing(Integer.parseInt(cursor.getString(14)));
		publication.setIphonedoublepageenabled(Integer.parseInt(cursor.getString(15)));
		publication.setIpaddoublepageenabled(Integer.parseInt(cursor.getString(16)));
		publication.setLandscapemode(Integer.parseInt(cursor.getString(17)));
		publication.setSampleurl(cursor.getString(18)); 
		publication.setCoverurl(cursor.getString(19));
		publication.setDownloadurl(cursor.getString(20));
		publication.setRelease(Integer.parseInt(cursor.getString(21)));



		// The cursor is closed before the connection is released.
		cursor.close();
		getInstance(ctx).closeDatabase();
		return publication;
	}

	// Get the date of the last row in a category, sorted ascending (sortOrder == 1) or descending (sortOrder == 0)
	public long getFirstLastPublication(String categories,int sortOrder) {
		// Default that is returned only if the read below does not replace it.
		long date=0;
		String sort=null;

		// 1 selects ascending and 0 selects descending.
		if(sortOrder==1)
			sort="ASC";
		else if(sortOrder==0)
			sort="DESC";

		// Only the date column is selected; the direction string is appended to the ORDER BY
		// clause.
		String selectQuery = "SELECT " + KEY_DATE + " FROM " + TABLE_Publication + " WHERE "+ KEY_RELEASE +" =1 AND " + KEY_CATEGORIES + " LIKE ? ORDER BY " + KEY_DATE + " " + sort;
		SQLiteDatabase db = getInstance(ctx).openDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(categories)});

		// Because the cursor moves to the last row, ascending order returns the largest date and
		// descending returns the smallest. For dates 201401 and 201405, sortOrder == 1 gives 201405
		// and sortOrder == 0 gives 201401. With no matching rows, getLong throws.
		cursor.moveToLast();
		// Logs the number of matching rows.
		Log.d("test getLast"," test : "+ cursor.getCount());

		// The column is looked up by name, so its position in the projection does not matter here.
		date=cursor.getLong(cursor.getColumnIndex(KEY_DATE));
		cursor.close();
		getInstance(ctx).closeDatabase();
		return date;
	}

	// Getting single publication with category
	public Publication getPublicationInCategory(int id, String categories) {
		// Reads the row whose _id equals id, with the same projection and constructor mapping as
		// getPublication.
		Publication publication;

		SQLiteDatabase db = getInstance(ctx).openDatabase();
		Cursor cursor;


		// The projection leaves out _id, so index 0 is inapp_id.
		cursor = db.query(TABLE_Publication, 
				new String[] { KEY_INAPPID, KEY_TITLE, KEY_SUBTITLE, KEY_PRICE, KEY_PAGES, KEY_CATEGORIES, KEY_DATE, 
				KEY_RELEASEDATE, KEY_SUPPORTURL, KEY_DESCRIPTION, KEY_INDEX, KEY_SEARCHING, KEY_BOOKMARK, 
				KEY_SHARING, KEY_IPHONEDOUBLEPAGEENABLED, KEY_IPADDOUBLEPAGEENABLED, KEY_LANDSCAPE, KEY_SAMPLEURL,
				KEY_COVERURL, KEY_DOWNLOADURL, KEY_RELEASE }, KEY_AUTOINCREMENT+"=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		// Moves to the matching row before it is read.
		if (cursor!= null)
			cursor.moveToFirst();


		// Argument order matches getPublication, and numeric columns are parsed from strings.
		publication = new Publication(cursor.getString(0), cursor.getString(1), cursor.getString(2), Float.parseFloat(cursor.getString(3)), 
				Integer.parseInt(cursor.getString(4)), cursor.getString(5), Long.parseLong(cursor.getString(6)),
				Long.parseLong(cursor.getString(7)), cursor.getString(8), cursor.getString(9), 
				Integer.parseInt(cursor.getString(10)), Integer.parseInt(cursor.getString(11)), 
				Integer.parseInt(cursor.getString(12)), Integer.parseInt(cursor.getString(13)), 
				Integer.parseInt(cursor.getString(14)), Integer.parseInt(cursor.getString(15)), 
				Integer.parseInt(cursor.getString(16)), cursor.getString(17), cursor.getString(18), 
				cursor.getString(19), Integer.parseInt(cursor.getString(20)));
		// The cursor is closed before the connection is released.
		cursor.close();
		// return Publication
		getInstance(ctx).closeDatabase();
		return publication;
	}

	//get the number of categories

	public int getCategoriesCount(){
		// Counts distinct category values across all publications, whether released or not.
		SQLiteDatabase db = getInstance(ctx).openDatabase();
		// GROUP BY gives one row per distinct value. Trace: categories A, A, B give two rows, so
		// the count is 2; NULL values form a group of their own.
		String countQuery = "SELECT "+KEY_CATEGORIES+" FROM " + TABLE_Publication+" GROUP BY "+KEY_CATEGORIES;
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		getInstance(ctx).closeDatabase();
		return count;
	}

	/**
	 * Lists each distinct category once, sorted ascending as text.
	 */
	public List<String> getCategoriesName(){
		// Stays empty when the table has no rows.
		List<String> listeCategories = new ArrayList<String>();
		SQLiteDatabase db = getInstance(ctx).openDatabase();
		// GROUP BY removes duplicates and ORDER BY sorts the groups. Trace: B, A, B gives [A, B].
		String getCategoriesNameQuery = "SELECT "+KEY_CATEGORIES+" FROM " + TABLE_Publication+" GROUP BY "+KEY_CATEGORIES+" ORDER BY "+KEY_CATEGORIES+" ASC";
		Cursor cursor = db.rawQuery(getCategoriesNameQuery, null);
		if (cursor.moveToFirst()) {
			do {

				// Index 0 is the only column selected.
				listeCategories.add(cursor.getString(0));

			} while (cursor.moveToNext());
		}

		cursor.close();
		getInstance(ctx).closeDatabase();
		// return category list
		return listeCategories;
	}

	// Delete all publication

	public void deleteAllPublications() {
		// Empties the publication table by dropping it and recreating it, which also makes row ids
		// start over.
		SQLiteDatabase db = getInstance(ctx).openDatabase();

		// Only the publication table is dropped; the uri and user tables keep their rows.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Publication);

		// Create tables again
		onCreate(db);
		// onCreate ran on the connection obtained by openDatabase, so the count is released
		// afterwards.
		getInstance(ctx).closeDatabase();
	}


	// User Table Methods

	// Add User
	public void addUser(User user) {
		// Inserts a user and lets SQLite assign _id.
		SQLiteDatabase db = getInstance(ctx).openDatabase();

		// Columns are put by name, so their order here does not matter.
		ContentValues values = new ContentValues();
		values.put(KEY_FIRST_NAME_USER, user.getFirstNameUser()); //first_name
		values.put(KEY_LAST_NAME_USER, user.getLastNameUser());//last_name
		values.put(KEY_ID_USER, user.getIdUser());
		values.put(KEY_EMAIL_USER, user.getEmailUser()); //email
		// The start and end dates become the inclusive date window in the category queries
		// whenever this user's app code is connected.
		values.put(KEY_START_DATE_USER, user.getStartDate()); //start date
		values.put(KEY_END_DATE_USER, user.getEndDate());//end date
		values.put(KEY_DEVICE_CODE, user.getDeviceCode());
		// The app code is the value that isConnected, getUserByCodeApp and deleteUserByCode look
		// up.
		values.put(KEY_APP_CODE, user.getAppCode());

		// Inserting Row
		
		db.insert(TABLE_USER, null, values);
		//2nd argument is String containing nullColumnHack
		getInstance(ctx).closeDatabase();
	}


	//Get single User
	public User getUser(int id) {
		
		// Fetches one user by row id.
		SQLiteDatabase db = getInstance(ctx).openDatabase();
		Cursor cursor;

		// The projection order below matches the User constructor arguments, with the dates at
		// indexes 4 and 5.
		cursor = db.query(TABLE_USER, 
				new String[] { KEY_FIRST_NAME_USER, KEY_LAST_NAME_USER, KEY_ID_USER, KEY_EMAIL_USER,
				KEY_START_DATE_USER, KEY_END_DATE_USER, KEY_DEVICE_CODE, KEY_APP_CODE }, KEY_AUTOINCREMENT_USER+"=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		User user = null;
		// The user is built only when a cursor object is returned.
		if (cursor!= null){
			cursor.moveToFirst();
			// The dates are read directly as long values; the other columns are read as strings.
			user = new User(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getLong(4),
					cursor.getLong(5), cursor.getString(6), cursor.getString(7));
			cursor.close();
			
		}

		
		// Released after the cursor is closed.
		getInstance(ctx).closeDatabase();
		return user;
	}

	
	//Get single User by app code
	public User getUserByCodeApp(String codeapp) {
		// Returns the user whose app code matches the pattern; the date getters on it supply the
		// bounds for the category queries.
		User user = null;
			
		
		SQLiteDatabase db = getInstance(ctx).openDatabase();
		Cursor cursor;

		// The match uses LIKE, so % and _ in codeapp act as wildcards and ASCII letters compare
		// case-insensitively. When several rows match, the first one returned is used.
		cursor = db.rawQuery("SELECT "+ KEY_FIRST_NAME_USER+", "+KEY_LAST_NAME_USER+", " +KEY_ID_USER+", "+ KEY_EMAIL_USER+", "+ 
				KEY_START_DATE_USER+", "+ KEY_END_DATE_USER+", "+ KEY_DEVICE_CODE+", "+ KEY_APP_CODE +
				" FROM "+TABLE_USER+ " WHERE "+ KEY_APP_CODE +" LIKE ?", new String[]{String.valueOf(codeapp)});
		
		// The result is read only when a cursor object is returned.
		if (cursor!= null){
			cursor.moveToFirst();
			user = new User(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getLong(4),
					cursor.getLong(5), cursor.getString(6), cursor.getString(7));
			cursor.close();
			
		}
		// Released after the cursor is closed.
		getInstance(ctx).closeDatabase();
		return user;
	}
	
	/**
	 * Reports whether at least one user row holds exactly this app code.
	 */
	public boolean isConnected(String codeApp){
	    SQLiteDatabase db = getInstance(ctx).openDatabase();
	    // This test uses = while getUserByCodeApp uses LIKE, so a code with wildcard characters
	    // can match there without matching here.
	    Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM "+TABLE_USER+" WHERE "+ KEY_APP_CODE+"=?", new String[]{String.valueOf(codeApp)});
	    boolean exists = false;
	    if (cursor != null && !cursor.isClosed()) {
	         cursor.moveToFirst();
	        // COUNT(*) yields exactly one row, so moveToFirst lands on it. Any nonzero count makes
	        // the result true.
	        exists = (cursor.getInt(0) != 0);
	    }
	    if (cursor != null && !cursor.isClosed()) {
	        cursor.close();
	    }
	    // Logs the result on every call.
	    Log.d("CONNECTÉ",exists+"");
	    // Released after the cursor is closed.
	    getInstance(ctx).closeDatabase();
	    return exists;
	}

	
	// Delete a user
		public void deleteUser(int id) {
		// Deletes the user row with this row id.
		SQLiteDatabase db = getInstance(ctx).openDatabase();
		// id is an int, so its decimal text is concatenated directly into the where clause.
		db.delete(TABLE_USER, KEY_AUTOINCREMENT_USER + " =" + id, null);
		getInstance(ctx).closeDatabase();
	}
		/**
		 * Deletes every user whose app code matches the LIKE pattern, which can be more than one
		 * row.
		 */
		public void deleteUserByCode(String codeapp) {
		SQLiteDatabase db = getInstance(ctx).openDatabase();
		// The pattern is bound as an argument, so wildcards in codeapp are honored.
		db.delete(TABLE_USER, KEY_APP_CODE + " LIKE ?", new String[]{String.valueOf(codeapp)});
		getInstance(ctx).closeDatabase();
	}
	
	/**
	 * Converts epoch milliseconds into a number holding the year and month as yyyyMM digits, that
	 * is year times 100 plus month.
	 */
	public long convertMillis(long date){
		Date dateObj = new Date(date);
		String sysDate;
		// SimpleDateFormat uses the default time zone, so the same instant can yield a different
		// month on devices in other zones.
		SimpleDateFormat sdfNumber = new SimpleDateFormat("yyyyMM");
		sysDate = sdfNumber.format(dateObj);
		// The formatted text is six digits, which parses into a long without loss.
		long datefinal = Long.parseLong(sysDate);
		Log.d("convertMillis",sysDate+" et "+datefinal);
		return datefinal;
	}

	/**
	 * Context recorded by initializeInstance; each data method passes it to getInstance.
	 */
	public static Context ctx;


	// Tables URI Functions

	public void addUri(URI uri) {
	
		// Inserts one page region and lets SQLite assign its _id.
		SQLiteDatabase db = getInstance(ctx).openDatabase();
		

		// Columns are put by name, so their order here does not matter.
		ContentValues values = new ContentValues();
		// The publication id is stored as text and is later matched exactly by
		// getAllUrisByPublication.
		values.put(KEY_IDPUBLICATION_URI, uri.getIdPublicationURI()); // id publication
		values.put(KEY_PAGE_URI, uri.getPageURI()); // page uri
		values.put(KEY_FUNCTION_URI, uri.getFunctionURI()); // function uri
		values.put(KEY_X_URI, uri.getXURI()); // x uri
		values.put(KEY_Y_URI, uri.getYURI()); // y uri
		values.put(KEY_WIDTH_URI, uri.getWidthURI()); // width uri
		values.put(KEY_HEIGHT_URI, uri.getHeightURI()); // height uri


		// Inserting Row
		db.insert(TABLE_URI, null, values);
		//2nd argument is String containing nullColumnHack
		getInstance(ctx).closeDatabase();
	}

	// Getting single Uri
	public URI getUri(int id) {
		// Fetches one region by row id through a projection that leaves out _id.
		URI uri;
		SQLiteDatabase db = getInstance(ctx).openDatabase();
		Cursor cursor;
		// KEY_AUTOINCREMENT holds the same "_id" string as the uri table's id column.
		cursor = db.query(TABLE_URI, 
			new String[] { KEY_IDPUBLICATION_URI, KEY_PAGE_URI, KEY_FUNCTION_URI, KEY_X_URI,
			KEY_Y_URI,  KEY_WIDTH_URI, KEY_HEIGHT_URI }, KEY_AUTOINCREMENT+"=?",
			new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor!= null)
			cursor.moveToFirst();
		// Index 1 is the page and indexes 3 to 6 are x, y, width and height, each parsed from its
		// string form.
		uri = new URI(cursor.getString(0), Integer.parseInt(cursor.getString(1)), cursor.getString(2), Float.parseFloat(cursor.getString(3)), 
					Float.parseFloat(cursor.getString(4)), Float.parseFloat(cursor.getString(5)), Float.parseFloat(cursor.getString(6)));
		cursor.close();
		getInstance(ctx).closeDatabase();
		// return Uri

		return uri;
	}

	/**
	 * Returns every region; an empty table gives an empty list.
	 */
	public List<URI> getAllUri() {
		List<URI> uriList = new ArrayList<URI>();
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_URI;
		SQLiteDatabase db = getInstance(ctx).openDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				URI uri = new URI();
				// Index 0 is _id; the rest follow the uri column order from onCreate.
				uri.setAutoincrementURI(Integer.parseInt(cursor.getString(0)));
				uri.setIdPublicationURI(cursor.getString(1));
				uri.setPageURI(Integer.parseInt(cursor.getString(2)));
				uri.setFunctionURI(cursor.getString(3)); 
				// x and y come before width and height, as in the CREATE statement.
				uri.setXURI(Float.parseFloat(cursor.getString(4)));
				uri.setYURI(Float.parseFloat(cursor.getString(5)));
				uri.setWidthURI(Float.parseFloat(cursor.getString(6)));
				uri.setHeightURI(Float.parseFloat(cursor.getString(7)));

				// Adding uri to list
				uriList.add(uri);
			} while (cursor.moveToNext());

		}
		cursor.close();
		getInstance(ctx).closeDatabase();
		// return uri list
		return uriList;
	}


	/**
	 * Returns the regions whose stored publication id equals publicationId exactly.
	 */
	public List<URI> getAllUrisByPublication(String publicationId) {
		List<URI> uriList = new ArrayList<URI>();
		// Equality is used here, unlike the LIKE matching in the user lookups.
		String selectQuery = "SELECT * FROM " + TABLE_URI + " WHERE " + KEY_IDPUBLICATION_URI + " = ?";
		SQLiteDatabase db = getInstance(ctx).openDatabase();
		// The id is bound as a parameter.
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(publicationId)});
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				URI uri = new URI();
				uri.setAutoincrementURI(Integer.parseInt(cursor.getString(0)));
				uri.setIdPublicationURI(cursor.getString(1));
				uri.setPageURI(Integer.parseInt(cursor.getString(2)));
				uri.setFunctionURI(cursor.getString(3)); 
				uri.setXURI(Float.parseFloat(cursor.getString(4)));
				uri.setYURI(Float.parseFloat(cursor.getString(5)));
				uri.setWidthURI(Float.parseFloat(cursor.getString(6)));
				uri.setHeightURI(Float.parseFloat(cursor.getString(7)));

				// Adding uri to list
				uriList.add(uri);
			} while (cursor.moveToNext());

		}
		cursor.close();
		getInstance(ctx).closeDatabase();
		// return uri list
		return uriList;
	}

	/**
	 * Empties the uri table by dropping and recreating it; the publication and user tables are
	 * untouched.
	 */
	public void deleteAllURIs() {
		SQLiteDatabase db = getInstance(ctx).openDatabase();

		// onCreate afterwards recreates only the dropped table, because the other two still exist.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_URI);
		// Create tables again
		onCreate(db);
		getInstance(ctx).closeDatabase();
	}

}
