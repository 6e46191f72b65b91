/*
 * Describes one rectangular region on a numbered page of a publication, with a function string
 * attached. It is a mutable bean whose accessors each read or write one field unchecked.
 */
package quabedor.flippad.database;

public class URI {
	
	/**
	 * Stays 0 when the empty constructor or the one without autoincrement is used.
	 */
	int _autoincrement;
	/**
	 * Stored as a String; nothing here ties it to a Publication field.
	 */
	String _idpublication;
	int _page;
	String _function;
	/**
	 * Position and size are floats with no unit set here, and width and height may be zero or
	 * negative because nothing checks them.
	 */
	float _x;
	float _y;
	float _width;
	float _height;

	public URI() {
		
	}
	
	public URI(int autoincrement, String idpublication, int page, String function, float x,
			float y, float width, float height) {

		this._autoincrement = autoincrement;
		this._idpublication = idpublication;
		this._page = page;
		this._function = function;
		this._x = x;
		this._y = y;
		this._width = width;
		this._height = height;

	}
	
	public URI(String idpublication, int page, String function, float x,
			float y, float width, float height) {

		this._idpublication = idpublication;
		this._page = page;
		this._function = function;
		this._x = x;
		this._y = y;
		this._width = width;
		this._height = height;

	}
	
    /**
     * Every accessor carries a URI suffix but otherwise maps to the field of the same name.
     */
    public int getAutoincrementURI() {
        return this._autoincrement;
    }

    public void setAutoincrementURI(int autoincrement) {
    	this._autoincrement = autoincrement;
    }
	
	public String getIdPublicationURI() {
		return this._idpublication;
	}

	public void setIdPublicationURI(String idpublication) {
		this._idpublication = idpublication;
	}
	
    public int getPageURI() {
        return this._page;
    }

    public void setPageURI(int page) {
    	this._page = page;
    }
    
	public String getFunctionURI() {
		return this._function;
	}

	public void setFunctionURI(String function) {
		this._function = function;
	}
	
    public float getXURI() {
        return this._x;
    }

    public void setXURI(float x) {
    	this._x = x;
    }

    public float getYURI() {
        return this._y;
    }

    public void setYURI(float y) {
    	this._y = y;
    }
    
    public float getWidthURI() {
        return this._width;
    }

    public void setWidthURI(float width) {
    	this._width = width;
    }

    public float getHeightURI() {
        return this._height;
    }

    public void setHeightURI(float height) {
    	this._height = height;
    }

}
