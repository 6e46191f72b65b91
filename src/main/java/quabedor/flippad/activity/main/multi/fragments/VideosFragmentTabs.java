/*
 * Reads a video RSS feed over the network and shows its items in a staggered grid.
 * onActivityCreated sets up the list, adapter and empty-state text, then starts
 * InitializeVideosTask behind a progress bar. The task clears the adapter on the UI thread, reads
 * the feed into rssItems in the background, and then either adds each item with its position or
 * shows the no-video text. The layout and view ids are the news ones, reused here.
 */
package quabedor.flippad.activity.main.multi.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.SAXException;

import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.HomeActivityMulti;
import quabedor.flippad.adapters.CardViewTabVideoAdapter;
import quabedor.flippad.rss.RssFeed;
import quabedor.flippad.rss.RssItem;
import quabedor.flippad.rss.RssReader;

public class VideosFragmentTabs extends Fragment {

    private Context context;

    /**
     * Filled by doInBackground and read in onPostExecute; it stays null if the feed could not be
     * read on the first run.
     */
    private ArrayList<RssItem> rssItems;

    private HomeActivityMulti homeActivity;
    private RecyclerView recyclerViewVideo;
    private ProgressBar mProgressBar;
    private RecyclerView.LayoutManager layoutManagerNews;
    private CardViewTabVideoAdapter mAdapter;
    private TextView no_video;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Reuses the news layout, so the lookups below use the news ids.
        rootView = inflater.inflate(R.layout.activity_home_multi_fragment_news, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();
        homeActivity = (HomeActivityMulti) getActivity();

        recyclerViewVideo = (RecyclerView) rootView.findViewById(R.id.recycler_view_news);
        // setHasFixedSize(false) lets the list resize as the staggered cards come in.
        recyclerViewVideo.setHasFixedSize(false);
        final RecyclerView.LayoutManager layoutManager;
        // Span counts: 1 column for small and normal screens, 2 for large, xlarge and undefined
        // sizes.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) // SMARTPHONE
        {
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) // SMALL TABLETTE
        {
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) // BIG TABLETTE
        {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) // LARGE TABLETTE
        {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        else {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerViewVideo.setLayoutManager(layoutManager);


        mAdapter = new CardViewTabVideoAdapter(new ArrayList<RssItem>(),R.layout.activity_home_multi_row_video, homeActivity);
        recyclerViewVideo.setAdapter(mAdapter);
        recyclerViewVideo.setItemAnimator(null);//cancel change animation


        no_video = (TextView) rootView.findViewById(R.id.no_news);
        no_video.setVisibility(View.GONE);

        mProgressBar =  (ProgressBar) rootView.findViewById(R.id.progressbar_news);

        // As in the publications fragment, the visibility lines below run before onPostExecute,
        // since both run on the UI thread.
        new InitializeVideosTask().execute();

        recyclerViewVideo.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private class InitializeVideosTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the adapter is empty
            // before any item is added.
            mAdapter.clear();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            URL url = null;
            try {
                url = new URL("http://www.videofeed.example/category/videos/feed/");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            try {
                // If reading throws SAXException or IOException, rssItems keeps its earlier value,
                // and with nothing read the no-video text is shown.
                RssFeed feed = RssReader.read(url);
                rssItems = feed.getRssItems();
            }
            catch (SAXException|IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            recyclerViewVideo.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

            if (rssItems != null && rssItems.size() > 0) {
                int i = 0;
                for(RssItem video : rssItems)
                {
                    // i is the zero-based feed position handed to the adapter with each item.
                    mAdapter.addVideo(video,i);
                    i++;
                }
            }
            else{
                // A null or empty rssItems shows the no-video text over the empty list.
                no_video.setVisibility(View.VISIBLE);
            }
            Log.d("COMBIEN",mAdapter.getItemCount()+" news 2");
            super.onPostExecute(result);
        }
    }
}
