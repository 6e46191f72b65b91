package quabedor.flippad.rss;

import java.io.Serializable;

/**
 * One feed item. RssHandler fills it by tag name (title, link, pubDate, content:encoded as content)
 * and the media:content url as the cover; screens get it as an intent extra.
 */
public class RssItem implements Serializable {

    private transient RssFeed feed;
    private String title;
    private String link;
    private String pubDate;
    private String content;
    private String cover;
    private int index;

    public void setFeed(RssFeed feed) {
        this.feed = feed;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
