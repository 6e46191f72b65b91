/*
 * Shows one RssItem in detail: its title, parsed as HTML, goes in the toolbar, and its content is
 * wrapped in a small HTML page that links style.css and is rendered in a WebView with JavaScript
 * enabled. The item comes from the launching Intent, or from saved state when the activity is
 * recreated, because onSaveInstanceState stores it under the same NEWS key. A progress bar stays
 * visible until the WebView reports that the page has finished. Lifecycle callbacks pause, resume
 * and destroy the WebView along with the activity.
 */
package quabedor.flippad.activity.main.multi;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabedor.flippad.R;
import quabedor.flippad.rss.RssItem;

public class NewsDescription extends AppCompatActivity {


    /**
     * Key for the item in both the Intent extras and the saved state; it is static but not final,
     * so changing it affects every caller.
     */
    public static String NEWS = "news";
    public static String PACKAGE_NAME;
    /**
     * Back finishes only while this is false, which is its default.
     */
    private boolean bouton_flag;
    private RssItem news = null;
    private WebView description;
    private TextView title;
    private ProgressBar loader;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable requires RssItem to be Serializable; a null item is stored as null.
        outState.putSerializable(NEWS, news);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_detail);
        PACKAGE_NAME = getApplicationContext().getPackageName();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarExtended);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // custom font

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/LiberationSans-Regular.ttf");

        // Saved state takes priority over the Intent, so a recreated screen keeps its item. With
        // neither source, news stays null and the title, loader and content steps are skipped.
        if (savedInstanceState != null) {
            news = (RssItem) savedInstanceState.getSerializable(NEWS);
            Log.d("savedInstanceState 3", "" + savedInstanceState);
        } else {
            if (getIntent() != null && getIntent().getExtras() != null) {
                news = (RssItem) getIntent().getExtras().get(NEWS);
                Log.d("savedInstanceState 4", "" + savedInstanceState);
            }
        }

        description = (WebView) findViewById(R.id.descriptionNews);
        if (news != null) {
            title = (TextView) findViewById(R.id.toolbar_title);
            title.setText(Html.fromHtml(news.getTitle()));
            title.setTypeface(font);

            loader = (ProgressBar) findViewById(R.id.progressbar_news_detail);
            loader.setVisibility(View.VISIBLE);
            // This client hides the loader once the page finishes; without it the spinner would
            // stay on screen.
            description.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    loader.setVisibility(View.GONE);
                }
            });
            description.setWebChromeClient(new WebChromeClient());
            description.getSettings().setJavaScriptEnabled(true);

            // Empty content hides the WebView instead of loading an empty page; getContent must
            // not return null here, or the call throws.
            if (news.getContent().equals("") || news.getContent().isEmpty()) {
                description.setVisibility(View.GONE);
            } else {
                String newsHtml = "<html><head>" +
                        "<meta http-equiv=Content-Type content=\"text/html; charset=windows-1252\">" +
                        "<meta name=Generator content=\"Microsoft Word 14 (filtered)\">" +
                        "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />" +
                        "</head>" +
                        "<body>" +
                        news.getContent() +
                        "</body></html>";
                // The asset base URL lets the relative style.css link resolve from the app's
                // assets folder.
                description.loadDataWithBaseURL("file:///android_asset/", newsHtml, "text/html", "utf-8", null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!bouton_flag) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView and its timers stops page scripts while the screen is hidden.
        // pauseTimers acts on every WebView in the process, so onResume must call resumeTimers to
        // undo it.
        description.onPause();
        description.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        description.resumeTimers();
        description.onResume();
    }

    @Override
    protected void onDestroy() {
        // destroy releases the WebView's resources; the field is then set to null, so no later
        // callback may touch it.
        description.destroy();
        description = null;
        super.onDestroy();
    }


}
