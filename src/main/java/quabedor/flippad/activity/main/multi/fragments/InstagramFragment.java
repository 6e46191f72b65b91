/*
 * Shows one fixed web page inside the fragment's WebView, with a progress bar over it until
 * loading ends and a fallback text view revealed when the WebView reports a load or SSL error. All
 * setup happens in onCreateView, and after that only the client callbacks change either indicator.
 */
package quabedor.flippad.activity.main.multi.fragments;

import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.HomeActivityMultiTabs;
import quabedor.flippad.rss.RssItem;

public class InstagramFragment extends Fragment {

    private HomeActivityMultiTabs act;

    private TextView no_webview;
    private View rootView;
    private ArrayList<RssItem> rssItems;
    private Context c;
    private WebView webView;
    private ProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_home_multi_fragment_webview, container, false);
        // The spinner starts visible and only onPageFinished hides it, so it stays up for the
        // whole first load.
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_webview);
        mProgressBar.setVisibility(View.VISIBLE);

        // Hidden at start; either error callback below makes it visible, and nothing hides it
        // again while this view exists.
        no_webview = (TextView) rootView.findViewById(R.id.no_webview);
        no_webview.setVisibility(View.GONE);

        webView = (WebView) rootView.findViewById(R.id.webview);
        // Script and DOM storage are turned on so the page can run its client-side code.
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript
        webView.getSettings().setDomStorageEnabled(true);
        // Together with the wide-viewport setting, the page lays out at its own declared width and
        // starts zoomed out to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadUrl("https://www.instagram.com/sample_account/?hl=fr");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                InstagramFragment.this.mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                InstagramFragment.this.no_webview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                InstagramFragment.this.no_webview.setVisibility(View.VISIBLE);
            }
        });

        return rootView;
    }

}
