/*
 * Parses RSS XML from a URL, an InputStream or a String into an RssFeed. The URL and String
 * overloads both turn their input into a stream and hand it to the InputStream overload. That
 * overload runs a SAX XMLReader with an RssHandler and returns the handler's result.
 */
package quabedor.flippad.rss;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class RssReader {
	
	public static RssFeed read(URL url) throws SAXException, IOException {
		// try-with-resources closes the connection stream once parsing returns or throws.
		try (InputStream stream = url.openStream()) {
			return read(stream);
		}
	}
	
    /**
     * Parse errors and read errors propagate to the caller, so a feed is only returned when the
     * whole document has parsed.
     */
    public static RssFeed read(InputStream stream) throws SAXException, IOException {

    	SAXParserFactory factory = null;
    	SAXParser parser = null;
    	XMLReader reader = null;
    	RssHandler handler = null;
    	
    	try {
            factory = SAXParserFactory.newInstance();
            parser = factory.newSAXParser();
    		reader = parser.getXMLReader();
    		// Do not resolve external entities; ignored if the parser lacks these features
    		try {
    			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		} catch (SAXNotRecognizedException | SAXNotSupportedException e) {
    			e.printStackTrace();
    		}
    		handler = new RssHandler();
    		InputSource inputSource = new InputSource(stream);
    		// The handler must be registered before parse, since parse delivers every event at
    		// once.
    		reader.setContentHandler(handler);
    		reader.parse(inputSource);
    	}
    	catch (ParserConfigurationException e) {
    		// A parser configuration failure is rethrown as a SAXException with no message or
    		// cause, so callers only need to handle the two declared exception types.
    		throw new SAXException();
    	}

        return handler.getResult();
    }
    
    public static RssFeed read(String xml) throws SAXException, IOException {
    	// getBytes uses the platform default charset. The InputSource has no encoding set, so the
    	// parser works out the encoding from the bytes.
    	return read(new ByteArrayInputStream(xml.getBytes()));
    }
	
}
