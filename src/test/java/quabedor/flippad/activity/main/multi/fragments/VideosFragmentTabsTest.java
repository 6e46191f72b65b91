/*
 * Launches the home, moves its ViewPager to the videos page and finds that page's RecyclerView
 * among the fragments the activity holds. It then checks each of the three video cards in order by
 * its thumbnail's content description. On the second card it checks the title, then the shared
 * link carried inside the chooser intent, then that tapping the card opens NewsDescription with
 * the matching RssItem.
 */
package quabedor.flippad.activity.main.multi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.NewsDescription;
import quabedor.flippad.rss.RssItem;

/** The videos tab of the tabs home, each card with the thumbnail of the video its content names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "mcc004-w360dp-h1000dp")
public class VideosFragmentTabsTest {

    @Test
    public void videoCardsShowThumbnailsShareAndOpenTheItem() throws Exception {
        Host host = new Host();
        FragmentActivity home = (FragmentActivity) host.launch();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(4);
        host.settle();
        RecyclerView videos = null;
        // If no VideosFragmentTabs is attached, videos stays null and the count check below throws
        // a NullPointerException.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideosFragmentTabs) {
                videos = fragment.getView().findViewById(R.id.recycler_view_news);
            }
        }
        // ids from an embed, a watch and a youtu.be URL
        String[] ids = {"M7lc1UVf-VE", "aqz-KE-bpKQ", "ScMzIvxBSi4"};
        // getChildCount counts only cards laid out as child views, so this relies on the tall
        // screen set in @Config leaving room for all three.
        assertEquals(3, videos.getChildCount());
        for (int i = 0; i < 3; i++) {
            // The thumbnail loader's setVideo sets the content description to the video id it was
            // given, so this checks which id each card extracted from its content.
            assertEquals(ids[i], videos.getChildAt(i).findViewById(R.id.videoThumbnailView).getContentDescription());
        }
        View card = videos.getChildAt(1);
        assertEquals("Visite au jardin", ((TextView) card.findViewById(R.id.videoTitle)).getText().toString());

        card.findViewById(R.id.videoShare).performClick();
        host.settle();
        // The chooser is taken as the newest entry of host.external, so any earlier external
        // intent is ignored.
        Intent chooser = host.external.get(host.external.size() - 1);
        assertEquals("http://www.videofeed.example/2024/03/01/visite-jardin/",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // A tap on the card itself, not on the share button, opens the item.
        card.performClick();
        host.settle();
        assertTrue(host.top() instanceof NewsDescription);
        assertEquals("Visite au jardin", ((RssItem) host.top().getIntent().getSerializableExtra(NewsDescription.NEWS)).getTitle());
    }
}
