/*
 * Shows RSS news items as cards in a RecyclerView, each with a cover image fetched through the
 * Universal Image Loader singleton, an HTML-rendered title, a date rewritten into French, and a
 * share button. The caller's ArrayList is changed in place by remove, clear and addNews, and each
 * change is followed by the matching notify call so the RecyclerView stays in step. Tapping a card
 * asks the host activity to show the item's description. Tapping the share button opens a chooser
 * that sends the item's link as plain text. The item field is shared by binding and clicks.
 */
package quabedor.flippad.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.HomeActivityMulti;
import quabedor.flippad.rss.RssItem;

public class CardViewTabNewsAdapter extends RecyclerView.Adapter<CardViewTabNewsAdapter.NewsViewHolder> {

    /**
     * Written by both onBindViewHolder and the holder's onClick, so it holds whichever item was
     * bound or clicked last, not the item of any particular row.
     */
    protected RssItem item;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ArrayList<RssItem> newsList;
    private int rowLayout;
    private HomeActivityMulti mAct;
    private Typeface fontSerif;
    private Typeface fontSans;
    DisplayImageOptions options;


    public CardViewTabNewsAdapter(ArrayList<RssItem> newsList, int rowLayout, HomeActivityMulti mAct) {
        this.newsList = newsList;
        this.rowLayout = rowLayout;
        this.mAct = mAct;

        fontSerif = Typeface.createFromAsset(mAct.getAssets(), "fonts/PlayfairDisplay-Regular.otf");
        fontSans = Typeface.createFromAsset(mAct.getAssets(), "fonts/LiberationSans-Regular.ttf");

        // One option set serves every row. The loading drawable shows while fetching, and the
        // not-found drawable shows for an empty URL or a failed load. Decoded bitmaps are cached
        // in memory and on disk, and RGB_565 uses two bytes per pixel instead of four, with no
        // alpha.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_loading)
                .showImageForEmptyUri(R.drawable.cover_notfound)
                .showImageOnFail(R.drawable.cover_notfound)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void remove(RssItem item) {
        // The item must be in the list; for an absent item indexOf gives -1 and remove(-1) throws
        // before any notification is sent.
        int position = newsList.indexOf(item);
        newsList.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        int size = newsList.size();
        if (size > 0) {
            // Removes the head once per original element, then reports every row in one range
            // notification; an empty list sends nothing.
            for (int i = 0; i < size; i++) {
                newsList.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    public void addNews(RssItem item, int position) {
        // Only the new item's index is set, to its insert position, and position must lie in
        // 0..size or add throws.
        item.setIndex(position);
        newsList.add(position, item);
        notifyItemInserted(position);
    }
    
    public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CardView newsCard;
        public ImageView newsCover;
        public TextView newsTitle;
        public TextView newsDate;
        public FloatingActionButton newsShare;

        /**
         * Both the whole card and the share button route to onClick, which tells them apart by
         * view id. The holder is also stored as the row view's tag, and the title and date use the
         * sans typeface the adapter loaded once.
         */
        public NewsViewHolder(View v) {
            super(v);
            v.setTag(this);
            v.setOnClickListener(this);
            newsCard = (CardView) itemView.findViewById(R.id.newsCard);
            newsCard.setPreventCornerOverlap(false);
            float card_elevation = newsCard.getCardElevation();
            newsCover = (ImageView) itemView.findViewById(R.id.newsCover);

            newsTitle = (TextView) itemView.findViewById(R.id.newsTitle);
            newsTitle.setTypeface(fontSans);
            newsDate = (TextView) itemView.findViewById(R.id.newsDate);
            newsDate.setTypeface(fontSans);
            newsShare = (FloatingActionButton) itemView.findViewById(R.id.newsShare);
            newsShare.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the click happens, so it follows any inserts and removals
            // made after binding. While the list is being updated there is none, and the click is
            // ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            item = newsList.get(getAdapterPosition());
            // A share click sends the link through a chooser titled by share_news_link; any other
            // click, including the card body, opens the description in the host activity.
            if (v.getId() == newsShare.getId()) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, item.getLink());
                sendIntent.setType("text/plain");
                mAct.startActivity(Intent.createChooser(sendIntent, mAct.getResources().getText(R.string.share_news_link)));
            } else {
                mAct.animateNewsDescription(item);
            }
        }
    }
    
    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);

        // init runs only once per process, and every later holder, and any adapter using the same
        // singleton, shares this default configuration.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(mAct.getApplicationContext()));
        }
        return new NewsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {

        item = newsList.get(position);

        // Runs on every bind, so a recycled row's image view is pointed at the new item's cover; a
        // null or empty cover shows the not-found drawable.
        imageLoader.displayImage(item.getCover(), holder.newsCover, options);

        // A missing title or date leaves that field untouched, so a recycled row keeps the text of
        // the item it showed before.
        if (holder.newsTitle != null && item.getTitle() != null) {
            holder.newsTitle.setText(Html.fromHtml(item.getTitle()));
        }
        if (holder.newsDate != null && item.getPubDate() != null) {
            String date = convertDate(item.getPubDate());
            holder.newsDate.setText(date);
        }
        if (holder.newsDate != null && item.getPubDate() != null) {
            String date = convertDate(item.getPubDate());
            holder.newsDate.setText(date);
        }

    }

    @Override
    public int getItemCount() {
        return newsList == null ? 0 : newsList.size();
    }

    /**
     * Parses the English pattern of weekday, day, abbreviated month, year, time and zone, then
     * writes it back as day, full French month name and year, dropping the time. Both formatters
     * are made per call, so no SimpleDateFormat is shared between callers.
     */
    public String convertDate(String sdate) {
        Log.d("PARSE", sdate);
        SimpleDateFormat parser = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        Date date = null;
        try {
            date = parser.parse(sdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Unparseable dates are shown as received
        if (date == null) {
            return sdate;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", Locale.FRENCH);
        String dateFormatted = formatter.format(date);
        return dateFormatted;
    }

    @Override
    public long getItemId(int position) {
        return position - 1;
    }
}
