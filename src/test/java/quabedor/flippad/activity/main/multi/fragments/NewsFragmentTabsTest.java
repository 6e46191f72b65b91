/*
 * Selects the news tab, the bottom bar's fourth, and checks its cards, date formatting, share
 * intent and item detail. The second test recreates the detail screen, then starts it with no item
 * to see it open and close. Each action that opens or finishes a screen is followed by
 * host.settle(). Shared intents are read from the end of host.external.
 */
package quabedor.flippad.activity.main.multi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.NewsDescription;
import quabedor.flippad.adapters.CardViewTabNewsAdapter;

/** The news feed as cards with French dates; share sends the link; a tap shows the item. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsFragmentTabsTest {

    @Test
    public void newsCardsShareAndOpenTheItem() throws Exception {
        Host host = new Host();
        Activity home = host.launch();
        ((BottomNavigationBar) home.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        host.settle();

        RecyclerView news = home.findViewById(R.id.recycler_view_news);
        // The adapter count is checked instead of laid-out children, so all four feed items count
        // even if some are off screen.
        assertEquals(4, news.getAdapter().getItemCount());
        View card = news.getChildAt(1);
        assertEquals("Salon de l’agriculture : nos coups de cœur", ((TextView) card.findViewById(R.id.newsTitle)).getText().toString());
        // The card's date is shown as a French day, month name and year, for example "08 mars
        // 2024".
        assertEquals("08 mars 2024", ((TextView) card.findViewById(R.id.newsDate)).getText().toString());
        // a date the feed format does not match is shown as received
        assertEquals("mars 2024", ((CardViewTabNewsAdapter) news.getAdapter()).convertDate("mars 2024"));

        card.findViewById(R.id.newsShare).performClick();
        host.settle();
        Intent chooser = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared link is carried in the chooser's EXTRA_INTENT as its EXTRA_TEXT.
        assertEquals("https://www.feeds.example/2024/03/08/salon/",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        card.performClick();
        host.settle();
        assertTrue(host.top() instanceof NewsDescription);
        WebView content = host.top().findViewById(R.id.descriptionNews);
        // The detail loads the item's HTML content through loadDataWithBaseURL; its list items
        // come through as <li> markup.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("<li>Les fromages</li>"));
    }

    /** The item shown is kept over a recreation (rotation); started without an item, the screen opens and closes. */
    @Test
    public void newsDescriptionKeepsItsItemOverARecreation() throws Exception {
        Host host = new Host();
        Activity home = host.launch();
        ((BottomNavigationBar) home.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        host.settle();
        ((RecyclerView) home.findViewById(R.id.recycler_view_news)).getChildAt(1).performClick();
        host.settle();
        // Recreating the last activity in the stack rebuilds the detail the way a rotation does;
        // the toolbar title must still show the same item.
        host.stack.get(host.stack.size() - 1).recreate();
        assertEquals("Salon de l’agriculture : nos coups de cœur", ((TextView) host.top().findViewById(R.id.toolbar_title)).getText().toString());
        host.top().finish();
        host.settle();

        // Started with no item extra, the detail still opens and is finished at once; after
        // settling, the home is on top again.
        host.start(new Intent(home, NewsDescription.class)).finish();
        host.settle();
        assertEquals(home, host.top());
    }
}
