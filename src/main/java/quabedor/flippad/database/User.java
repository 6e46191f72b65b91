/*
 * Holds one user record as a mutable bean: a first and last name, a string id, an email, start and
 * end dates as longs, and device and app codes. The two full constructors differ only in whether
 * the int autoincrement is passed. Each accessor reads or writes one field with no validation.
 */
package quabedor.flippad.database;

public class User {

	/**
	 * Left at 0 by the shorter and empty constructors; only the first constructor or
	 * setAutoincrementUser changes it.
	 */
	int _autoincrement;
	String _first_name_user;
	String _last_name_user;
	/**
	 * This string id is separate from the int autoincrement, and the class keeps no link between
	 * them.
	 */
	String _id_user;
	String _email_user;
	/**
	 * Nothing checks that start precedes end or fixes their unit.
	 */
	long _start_date_user;
	long _end_date_user;
	String _device_code;
	String _app_code;


	// Empty constructor
	public User() {

	}
	// constructor
	public User(int autoincrement, String first_name_user, String last_name_user, String id_user, String email_user,
			long start_date_user, long end_date_user, String device_code, String app_code) {

		// Copies each argument to its field in declaration order, with no null or range check.
		this._autoincrement = autoincrement;
		this._first_name_user = first_name_user;
		this._last_name_user = last_name_user;
		this._id_user = id_user;
		this._email_user = email_user;
		this._start_date_user = start_date_user;
		this._end_date_user = end_date_user;
		this._device_code = device_code;
		this._app_code = app_code;

	}

	// constructor
	public User(String first_name_user, String last_name_user, String id_user, String email_user,
			long start_date_user, long end_date_user, String device_code, String app_code) {

		// Same copy as above minus autoincrement, which keeps 0.
		this._first_name_user = first_name_user;
		this._last_name_user = last_name_user;
		this._id_user = id_user;
		this._email_user = email_user;
		this._start_date_user = start_date_user;
		this._end_date_user = end_date_user;
		this._device_code = device_code;
		this._app_code = app_code;

	}

	// getting ID
    public int getAutoincrementUser() {
        return this._autoincrement;
    }

    // setting id
    public void setAutoincrementUser(int autoincrement) {
    	this._autoincrement = autoincrement;
    }

    public String getFirstNameUser() {
        return this._first_name_user;
    }

    public void setFirstNameUser(String first_name_user) {
    	this._first_name_user = first_name_user;
    }

    public String getLastNameUser() {
        return this._last_name_user;
    }

    public void setLastNameUser(String last_name_user) {
    	this._last_name_user = last_name_user;
    }

    public String getIdUser() {
        return this._id_user;
    }

    public void setIdUser(String id_user) {
    	this._id_user = id_user;
    }

    public String getEmailUser() {
        return this._email_user;
    }

    public void setEmailUser(String email_user) {
    	this._email_user = email_user;
    }

    /**
     * The start and end accessors drop the User suffix that the other accessors carry.
     */
    public long getStartDate() {
        return this._start_date_user;
    }

    public void setStartDate(long start_date_user) {
    	this._start_date_user = start_date_user;
    }

    public long getEndDate() {
        return this._end_date_user;
    }

    public void setEndDate(long end_date_user) {
    	this._end_date_user = end_date_user;
    }

    public String getDeviceCode() {
        return this._device_code;
    }

    public void setDeviceCode(String device_code) {
    	this._device_code = device_code;
    }

    public String getAppCode() {
        return this._app_code;
    }

    public void setAppCode(String app_code) {
    	this._app_code = app_code;
    }

}
