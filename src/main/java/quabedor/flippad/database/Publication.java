/*
 * Holds one publication's catalogue record as a mutable bean: identifiers, title and subtitle,
 * price, page count, two long dates, a support address and a description, seven int settings, a
 * release int, and sample, cover and download addresses. Both full constructors copy their
 * arguments straight into the package-private fields. Each getter and setter reads or writes one
 * field with no check or conversion, and other classes in the package may also touch the fields
 * directly. Nothing is validated, so null strings and zero numbers are kept as given.
 */
package quabedor.flippad.database;

import java.io.Serializable;

/**
 * Implementing Serializable lets Java serialization write every field here, since none is
 * transient or static.
 */
public class Publication implements Serializable {

	/**
	 * Stays 0 unless the first full constructor or setAutoincrement supplies it; the shorter
	 * constructor never sets it.
	 */
	int _autoincrement;
	String _inappid;
	String _title;
	String _subtitle;
	/**
	 * The price is kept as a float, so amounts with cents may not be stored exactly.
	 */
	float _price;
	int _pages;
	String _categories;
	/**
	 * Both dates are raw longs, and the class sets no unit or format for them.
	 */
	long _date;
	long _releasedate;
	String _supporturl;
	String _description;
	
	/**
	 * These seven ints are stored as passed, with no range held by the class, so any value,
	 * including a negative one, is accepted.
	 */
	int _index;
	int _searching;
	int _bookmark;
	int _sharing;
    int _iphonedoublepageenabled;
    int _ipaddoublepageenabled;
    int _landscapemode;
	String _sampleurl;
	String _coverurl;
	String _downloadurl;
	int _release;
		
	/**
	 * Leaves every reference field null and every number zero until setters run.
	 */
	public Publication(){
		
	}
		
	/**
	 * Arguments map one to one onto the fields in declaration order; swapping two of the same
	 * type, such as the seven ints, still compiles but stores them in the wrong fields.
	 */
	public Publication(int autoincrement, String inappid, String title, String subtitle,
			float price, int pages, String categories, long date,
			long releasedate, String supporturl, String description,
			int index, int searching, int bookmark, int sharing, int iphonedoublepageenabled, int ipaddoublepageenabled, int landscapemode,
			String sampleurl, String coverurl, String downloadurl, int release){
		
		this._autoincrement = autoincrement;
		this._inappid = inappid;
		this._title = title;
		this._subtitle = subtitle;
		this._price = price;
		this._pages = pages;
		this._categories = categories;
		this._date = date;
		this._releasedate = releasedate;
		this._supporturl = supporturl;
		this._description = description;
		this._index = index;
		this._searching = searching;
		this._bookmark = bookmark;
		this._sharing = sharing;
        this._iphonedoublepageenabled = iphonedoublepageenabled;
        this._ipaddoublepageenabled = ipaddoublepageenabled;
        this._landscapemode = landscapemode;
		this._sampleurl = sampleurl;
		this._coverurl = coverurl;
		this._downloadurl = downloadurl;
		this._release = release;
	}
	
	/**
	 * Same as the full constructor minus autoincrement, which keeps Java's default of 0 until
	 * setAutoincrement is called.
	 */
	public Publication(String inappid, String title, String subtitle,
			float price, int pages, String categories, long date,
			long releasedate, String supporturl, String description,
			int index, int searching, int bookmark, int sharing, int iphonedoublepageenabled, int ipaddoublepageenabled, int landscapemode,
			String sampleurl, String coverurl, String downloadurl, int release){
		
		this._inappid = inappid;
		this._title = title;
		this._subtitle = subtitle;
		this._price = price;
		this._pages = pages;
		this._categories = categories;
		this._date = date;
		this._releasedate = releasedate;
		this._supporturl = supporturl;
		this._description = description;
		this._index = index;
		this._searching = searching;
		this._bookmark = bookmark;
		this._sharing = sharing;
        this._iphonedoublepageenabled = iphonedoublepageenabled;
        this._ipaddoublepageenabled = ipaddoublepageenabled;
        this._landscapemode = landscapemode;
		this._sampleurl = sampleurl;
		this._coverurl = coverurl;
		this._downloadurl = downloadurl;
		this._release = release;
	}

	public int getAutoincrement(){
		return this._autoincrement;
	}
	
	public void setAutoincrement(int autoincrement){
		this._autoincrement = autoincrement;
	}
	
	/**
	 * Returns the stored id as is; it is null on an instance built by the empty constructor and
	 * never set.
	 */
	public String getInappId(){
		return this._inappid;
	}
	
	public void setInappId(String inappid){
		this._inappid = inappid;
	}
	
	public String getTitle(){
		return this._title;
	}
	
	public void setTitle(String title){
		this._title = title;
	}

	public String getSubtitle(){
		return this._subtitle;
	}
	
	public void setSubtitle(String subtitle){
		this._subtitle = subtitle;
	}
	
	public float getPrice(){
		return this._price;
	}
	
	public void setPrice(float price){
		this._price = price;
	}
	
	public int getPages(){
		return this._pages;
	}
	
	public void setPages(int pages){
		this._pages = pages;
	}
	
	public String getCategories(){
		return this._categories;
	}
	
	public void setCategories(String categories){
		this._categories = categories;
	}
	
	public long getDate(){
		return this._date;
	}
	
	public void setDate(long date){
		this._date = date;
	}
	
	public long getReleasedate(){
		return this._releasedate;
	}
	
	public void setReleasedate(long releasedate){
		this._releasedate = releasedate;
	}

	public String getSupporturl(){
		return this._supporturl;
	}
	
	public void setSupporturl(String supporturl){
		this._supporturl = supporturl;
	}

	public String getDescription(){
		return this._description;
	}
	
	public void setDescription(String description){
		this._description = description;
	}	
	
	/**
	 * The int accessors from here down return and take values unchanged, with no mapping to
	 * boolean.
	 */
	public int getIndex(){
		return this._index;
	}
	
	public void setIndex(int index){
		this._index = index;
	}
    public int getSearching(){
		return this._searching;
	}
	
	public void setSearching(int searching){
		this._searching = searching;
	}
	public int getBookmark(){
		return this._bookmark;
	}
	
	public void setBookmark(int bookmark){
		this._bookmark = bookmark;
	}
	public int getSharing(){
		return this._sharing;
	}
	
	public void setSharing(int sharing){
		this._sharing = sharing;
	}
    public int getIphonedoublepageenabled(){
		return this._iphonedoublepageenabled;
	}
	
	public void setIphonedoublepageenabled(int iphonedoublepageenabled){
		this._iphonedoublepageenabled = iphonedoublepageenabled;
	}
    public int getIpaddoublepageenabled(){
		return this._ipaddoublepageenabled;
	}
	
	public void setIpaddoublepageenabled(int ipaddoublepageenabled){
		this._ipaddoublepageenabled = ipaddoublepageenabled;
	}
    public int getLandscapemode(){
		return this._landscapemode;
	}
	
	public void setLandscapemode(int landscapemode){
		this._landscapemode = landscapemode;
	}
	public String getSampleurl(){
		return this._sampleurl;
	}
	
	public void setSampleurl(String sampleurl){
		this._sampleurl = sampleurl;
	}
	public String getCoverurl(){
		return this._coverurl;
	}
	
	public void setCoverurl(String coverurl){
		this._coverurl = coverurl;
	}
	public String getDownloadurl(){
		return this._downloadurl;
	}
	
	public void setDownloadurl(String downloadurl){
		this._downloadurl = downloadurl;
	}
	/**
	 * Release is an int kept apart from the two long dates and is not derived from them.
	 */
	public int getRelease(){
		return this._release;
	}
	
	public void setRelease(int release){
		this._release = release;
	}	
}
