/*
 * Fetches one RSS feed and shows its items as cards in a staggered vertical grid.
 * onActivityCreated sets up the grid, an empty adapter and the progress indicator, then starts a
 * task. In that task, onPreExecute clears the adapter and doInBackground normalizes the feed URL
 * and parses the feed into the rssItems field. onPostExecute then runs on the main thread and
 * either adds each item to the adapter or shows the empty-state view when nothing was parsed.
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
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.SAXException;

import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.HomeActivityMulti;
import quabedor.flippad.adapters.CardViewTabNewsAdapter;
import quabedor.flippad.rss.RssFeed;
import quabedor.flippad.rss.RssItem;
import quabedor.flippad.rss.RssReader;

public class NewsFragmentTabs extends Fragment {

    private HomeActivityMulti act;

    private RecyclerView recyclerViewNews;
    private RecyclerView.LayoutManager layoutManagerNews;
    private CardViewTabNewsAdapter mAdapter;
    private TextView no_news;
    private ProgressBar mProgressBar;

    private View rootView;
    private ArrayList<RssItem> rssItems;
    private Context c;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_home_multi_fragment_news, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        c = getActivity();
        act = (HomeActivityMulti) getActivity();

        recyclerViewNews = (RecyclerView) rootView.findViewById(R.id.recycler_view_news);
        // The list does not dispatch nested scroll events, so it does not coordinate scrolling
        // with a nested-scrolling parent.
        recyclerViewNews.setNestedScrollingEnabled(false);

        RecyclerView.LayoutManager layoutManager = null;

        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // Normal and small screens get 1 column.
        // Large, xlarge and undefined sizes get 2.
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                break;

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                break;

            default:
                layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                break;
        }

        recyclerViewNews.setLayoutManager(layoutManager);

        mAdapter = new CardViewTabNewsAdapter(new ArrayList<RssItem>(), R.layout.activity_home_multi_row_news, act);
        recyclerViewNews.setAdapter(mAdapter);
        // With no item animator, the items added one by one in onPostExecute appear without
        // per-item insert animations.
        recyclerViewNews.setItemAnimator(null);


        no_news = (TextView) rootView.findViewById(R.id.no_news);
        no_news.setVisibility(View.GONE);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_news);



        // onPostExecute is posted to the main thread and cannot run before this method returns.
        // The hide and show calls below therefore take effect first, and the task reverses them
        // later.
        new InitializeNewsTask().execute();

        recyclerViewNews.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }


    private class InitializeNewsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            mAdapter.clear();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // url stays null only if the literal itself fails to parse; that exception is logged
            // and the read below still runs.
            URL url = null;
            try {
                URL checkUrl = new URL("https://www.feeds.example/category/news/feed/");
                // Keep the parsed URL if re-encoding through URI fails
                url = checkUrl;
                // The seven-argument URI constructor quotes characters that are illegal in each
                // component, and toURL turns the result back into a URL.
                url = new URI(checkUrl.getProtocol(), checkUrl.getUserInfo(), checkUrl.getHost(), checkUrl.getPort(), checkUrl.getPath(), checkUrl.getQuery(), checkUrl.getRef()).toURL();
                Log.d("caca", url.toString());
            } catch (MalformedURLException | URISyntaxException e) {
                Log.d("URL PAS OK", "");
                e.printStackTrace();
            }

            try {
                RssFeed rssFeed = RssReader.read(url);
                // rssItems is written here on the worker thread and read in onPostExecute, and
                // AsyncTask orders the two, so no extra synchronization is used. A parse or I/O
                // failure is only printed, which leaves rssItems null.
                rssItems = rssFeed.getRssItems();

            } catch (SAXException | IOException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            recyclerViewNews.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

            // i counts from 0 and is passed with each item, so the adapter gets the position that
            // matches feed order; for example, the third item goes with 2.
            int i = 0;

            // A null list from a failed read and an empty feed both end in the empty-state view.
            if (rssItems != null && rssItems.size() > 0) {
                for (RssItem rssItem : rssItems) {
                    mAdapter.addNews(rssItem, i);
                    i++;
                }
            } else {
                no_news.setVisibility(View.VISIBLE);
            }

            Log.d("COMBIEN", mAdapter.getItemCount() + " news 2");

            super.onPostExecute(result);
        }

    }

}
