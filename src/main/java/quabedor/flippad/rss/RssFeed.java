package quabedor.flippad.rss;

import java.util.ArrayList;

/**
 * A parsed feed: its items in feed order.
 */
public class RssFeed {

    private ArrayList<RssItem> rssItems = new ArrayList<>();

    public void addRssItem(RssItem rssItem) {
        rssItems.add(rssItem);
    }

    public ArrayList<RssItem> getRssItems() {
        return rssItems;
    }
}
