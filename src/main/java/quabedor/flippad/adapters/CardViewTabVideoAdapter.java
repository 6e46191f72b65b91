/*
 * Shows video items from an RSS list as cards with a YouTube thumbnail, an HTML title and a share
 * button. Each holder starts a thumbnail view initialization when it is created and records its
 * progress in view tags. On each bind, a video id is pulled from the item's content and stored in
 * a tag. The id is then loaded through the ready loader, or initialization is retried after a
 * failure, or the id is left for the pending success callback. Clicks and list changes follow the
 * same paths as the news adapter.
 */
package quabedor.flippad.adapters;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.HomeActivityMulti;
import quabedor.flippad.rss.RssItem;

public class CardViewTabVideoAdapter extends RecyclerView.Adapter<CardViewTabVideoAdapter.VideoViewHolder> {

    /**
     * Shared by binding and clicks, so it holds whichever item was bound or clicked last.
     */
    protected RssItem item;
    private ArrayList<RssItem> videoList;
    private int rowLayout;
    private HomeActivityMulti mAct;

    private Typeface fontSerif;
    private Typeface fontSans;

    public CardViewTabVideoAdapter(ArrayList<RssItem> videoList, int rowLayout, HomeActivityMulti mAct) {
        this.videoList = videoList;
        this.rowLayout = rowLayout;
        this.mAct = mAct;

        fontSerif = Typeface.createFromAsset(mAct.getAssets(), "fonts/PlayfairDisplay-Regular.otf");
        fontSans = Typeface.createFromAsset(mAct.getAssets(), "fonts/LiberationSans-Regular.ttf");
    }

    public void remove(RssItem item) {
        // The item must be in the list; for an absent one indexOf gives -1 and remove(-1) throws.
        int position = videoList.indexOf(item);
        videoList.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        int size = videoList.size();
        if (size > 0) {
            // Empties the list head-first, then reports every row in one range; an empty list
            // sends nothing.
            for (int i = 0; i < size; i++) {
                videoList.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    public void addVideo(RssItem item, int position) {
        // Only the new item's index is set, and position must lie in 0..size or add throws.
        item.setIndex(position);
        videoList.add(position, item);
        notifyItemInserted(position);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CardView videoCard;
        public YouTubeThumbnailView videoThumbnailView;
        public YouTubeThumbnailLoader videoLoader;
        public TextView videoTitle;
        public FloatingActionButton videoShare;

        /**
         * Initialization starts here, once per holder, so the state tag exists before the first
         * bind reads it.
         */
        public VideoViewHolder(View v) {
            super(v);
            v.setTag(this);
            v.setOnClickListener(this);
            videoCard = (CardView) itemView.findViewById(R.id.videoCard);
            videoCard.setPreventCornerOverlap(false);
            float card_elevation = videoCard.getCardElevation();
            videoThumbnailView = (YouTubeThumbnailView) itemView.findViewById(R.id.videoThumbnailView);
            videoTitle = (TextView) itemView.findViewById(R.id.videoTitle);
            videoTitle.setTypeface(fontSans);
            videoShare = (FloatingActionButton) itemView.findViewById(R.id.videoShare);
            videoShare.setOnClickListener(this);
            initialize();
        }

        /**
         * Keeps state in tags on the thumbnail view: R.id.initialize holds one of the three state
         * constants, R.id.thumbnailloader holds the loader once it is ready, and R.id.videoid
         * holds the last id asked for, which setup keeps so that its success loads it.
         */
        public void initialize() {
            Log.d("DANS LE INITIALIZE", "AU TOP");
            // Set before initialize so that a bind arriving ahead of the callback sees
            // INITIALIZING and only stores its id.
            videoThumbnailView.setTag(R.id.initialize, INITIALIZING);
            videoThumbnailView.setTag(R.id.thumbnailloader, null);
            // The API key comes from resources, and the listener is called later with either a
            // ready loader or a failure result.
            videoThumbnailView.initialize(mAct.getResources().getString(R.string.api_key), new YouTubeThumbnailView.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {

                    videoThumbnailView.setTag(R.id.initialize, INITIALIZED);
                    videoThumbnailView.setTag(R.id.thumbnailloader, youTubeThumbnailLoader);

                    // The loader is also kept on the holder, though bind fetches it again from the
                    // tag before use.
                    videoLoader = youTubeThumbnailLoader;
                    videoLoader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                        @Override
                        public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
                            String videoid = (String) videoThumbnailView.getTag(R.id.videoid);
                            videoid.equals(s);
                        }

                        @Override
                        public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {

                        }
                    });
                    // Picks up an id stored by a bind that ran while initialization was pending;
                    // an empty or missing id loads nothing.
                    String videoid = (String) videoThumbnailView.getTag(R.id.videoid);

                    if (videoid != null && !videoid.isEmpty()) {
                        youTubeThumbnailLoader.setVideo(videoid);
                    }
                }

                @Override
                public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
                    // Marks the view for a retry, so the next bind of this holder calls initialize
                    // again.
                    videoThumbnailView.setTag(R.id.initialize, UNINITIALIZED);
                }
            });
        }

        @Override
        public void onClick(View v) {
            // The position is read when the click happens, so it follows list changes made after
            // binding. While the list is being updated there is none, and the click is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // A share click sends the link through a chooser titled by share_video_link; any other
            // click opens the item through the same host activity call the news cards use.
            item = videoList.get(getAdapterPosition());
            if (v.getId() == videoShare.getId()) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, item.getLink());
                sendIntent.setType("text/plain");
                mAct.startActivity(Intent.createChooser(sendIntent, mAct.getResources().getText(R.string.share_video_link)));
            } else {
                mAct.animateNewsDescription(item);
            }
        }
    }

    /**
     * Initialization states kept in the R.id.initialize tag; they are fields of the adapter, and
     * holders read them through their enclosing instance.
     */
    private final int UNINITIALIZED = 1;
    private final int INITIALIZING = 2;
    private final int INITIALIZED = 3;

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {

        item = videoList.get(position);

        if (holder.videoThumbnailView != null) {
            // Captures the id that follows youtu.be/ or youtube.com/ plus watch?v=, v/, embed/ or
            // a user/ path, up to the first &, #, ? or newline, ignoring case. Without a match the
            // id stays empty.
            String patternUrl = "(?:http|https)://(?:www\\.)?youtu(?:\\.be/|be\\.com/(?:watch\\?v=|v/|embed/|user/(?:[\\w#]+/)+))([^&#?\\n]+)";
            Pattern compiledPattern = Pattern.compile(patternUrl, Pattern.CASE_INSENSITIVE);
            Matcher matcher = compiledPattern.matcher(item.getContent());

            String videoid = "";
            if (matcher.find()) {
                videoid = matcher.group(1);
            }
            Log.d("VIDEOVIEW", "ID YOUTUBE : " + videoid);
            // Stored before the state check so that, while initialization is still running, its
            // success callback loads this id rather than one from an earlier bind of the same
            // holder.
            holder.videoThumbnailView.setTag(R.id.videoid, videoid);
            // initialize in the constructor always sets this tag first, so unboxing it does not
            // meet null.
            int initState = (Integer) holder.videoThumbnailView.getTag(R.id.initialize);

            // INITIALIZING matches neither branch; the id just stored is loaded by the pending
            // success callback.
            if (initState == UNINITIALIZED) {
                holder.initialize();
            } else if (initState == INITIALIZED) {
                holder.videoLoader = (YouTubeThumbnailLoader) holder.videoThumbnailView.getTag(R.id.thumbnailloader);
                holder.videoLoader.setVideo(videoid);
            }
        }

        if (holder.videoTitle != null) {
            Log.d("TITRE", "TITRE YOUTUBE : " + item.getTitle());
            holder.videoTitle.setText(Html.fromHtml(item.getTitle()));
        }

    }

    @Override
    public int getItemCount() {
        return videoList == null ? 0 : videoList.size();
    }

    @Override
    public long getItemId(int position) {
        return position - 1;
    }
}
