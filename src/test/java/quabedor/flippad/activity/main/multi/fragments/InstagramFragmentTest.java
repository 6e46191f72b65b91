/*
 * Selects the bottom bar's third tab and checks that its WebView loads the page URL with the error
 * view hidden. The WebView's own client is then driven by hand: a host-lookup error followed by
 * the finished-page callback must show the error view and hide the progress bar. The order of the
 * two callbacks follows what a failed load reports.
 */
package quabedor.flippad.activity.main.multi.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import quabedor.flippad.Host;
import quabedor.flippad.R;

/** The Inspirations tab loads its page and says so when the page fails. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstagramFragmentTest {

    @Test
    public void loadsThePageAndShowsTheErrorText() throws Exception {
        Host host = new Host();
        Activity home = host.launch();
        ((BottomNavigationBar) home.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        host.settle();

        WebView web = home.findViewById(R.id.webview);
        String page = "https://www.instagram.com/sample_account/?hl=fr";
        // The URL must match the last one loaded exactly, including the hl=fr query.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        View error = home.findViewById(R.id.no_webview);
        assertEquals(View.GONE, error.getVisibility());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The error is reported before onPageFinished, so the fragment has to remember it until
        // the page finishes.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", page);
        client.onPageFinished(web, page);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The progress bar is hidden once the page finishes, whether the load succeeded or not.
        assertEquals(View.GONE, home.findViewById(R.id.progressbar_webview).getVisibility());
    }
}
