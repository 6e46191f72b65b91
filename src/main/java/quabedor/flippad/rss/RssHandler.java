/*
 * Builds an RssFeed from SAX parse events: startDocument creates the feed, each "item" start tag
 * adds a new RssItem to it, and each end tag passes the text gathered by characters to a setter
 * found by reflection on the feed or on the current item. Tags ending before the first item fill
 * the feed, and every tag after that fills the latest item. A tag with no matching String setter
 * is logged and skipped. getResult is read once parsing has finished.
 */
package quabedor.flippad.rss;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RssHandler extends DefaultHandler {
	
    /**
     * Set in startDocument; stays null until then, so getResult returns null before any document
     * has started.
     */
    private RssFeed rssFeed;
    /**
     * Item that receives values. It is never reset to null, so once the first item starts, every
     * later end tag goes to an item, not to the feed.
     */
    private RssItem rssItem;
    
    /**
     * Text of the element being read. It is replaced at every start tag, so a parent element only
     * gets the text that follows its last child's start tag.
     */
    private StringBuilder stringBuilder;

    @Override
    	public void startDocument() {
        	Log.d("Crotte 0","Crotte 0");
    		rssFeed = new RssFeed();
    	}
    
    /**
     * Returns the feed as built so far.
     */
    public RssFeed getResult() {
    	return rssFeed;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
    	
    	// A fresh buffer per start tag stops the previous element's text from leaking into this
    	// one.
    	stringBuilder = new StringBuilder();
    	
        // The new item is linked to the feed both ways before any of its fields are set.
        if (qName.equals("item") && rssFeed != null) {
    		rssItem = new RssItem();
    		rssItem.setFeed(rssFeed);
    		rssFeed.addRssItem(rssItem);
        }
        // The cover comes from the "url" attribute, not from text content, so it is set at the
        // start tag.
        if (qName.equals("media:content")){
        	String url = attributes.getValue("url");
        	rssItem.setCover(url);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {

    	// Tag names are mapped by reflection to setters (e.g. "title" -> setTitle)
    	if (rssFeed != null && rssItem == null) {
    		try {
    			if (qName != null && qName.length() > 0) {
    				// For example, "title" gives "setTitle". A prefixed name such as "atom:link"
    				// gives "setAtom:link", which matches no method and ends up in the
    				// NoSuchMethodException catch.
    				String methodeName = "set" + qName.substring(0, 1).toUpperCase() + qName.substring(1);
    				rssFeed.getClass().getMethod(methodeName, String.class).invoke(rssFeed, stringBuilder.toString());
    			}
    		} catch (SecurityException e) {
    			e.printStackTrace();
    		} catch (IllegalArgumentException e) {
    			e.printStackTrace();
			} catch (InvocationTargetException e) {
    			e.printStackTrace();
			} catch (IllegalAccessException e) {
    			e.printStackTrace();
			} catch (NoSuchMethodException e) {
    			e.printStackTrace();
			}		
    	} else if (rssItem != null) {
    		try {
        		// Only these three prefixed names are mapped to plain setter names. For example,
        		// "content:encoded" becomes "content", which calls setContent. Any other prefixed
        		// tag finds no setter.
        		if (qName.equals("content:encoded"))
        			qName = "content";
        		else if (qName.equals("atom:link"))
        			qName = "link";
        		else if (qName.equals("dc:creator"))
        			qName = "creator";
        		String methodeName = "set" + qName.substring(0, 1).toUpperCase() + qName.substring(1);
		    	rssItem.getClass().getMethod(methodeName, String.class).invoke(rssItem, stringBuilder.toString());
    		} catch (SecurityException e) {
				e.printStackTrace();
    		} catch (IllegalAccessException e) {
    			e.printStackTrace();
			} catch (IllegalArgumentException e) {
    			e.printStackTrace();
			} catch (NoSuchMethodException e) {
    			e.printStackTrace();
			} catch (InvocationTargetException e) {
    			e.printStackTrace();
			}
	    }
    }

    /**
     * The parser may split one element's text across several calls, so the chunks are appended
     * rather than assigned.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
    	stringBuilder.append(ch, start, length);
    }
	
}
