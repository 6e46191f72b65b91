/*
 * Runs the drawer home under mcc002 resources at 360x1000 dp, a screen tall enough for four
 * publication rows to be laid out as children. It checks the publication list and switches drawer
 * entries by reading which fragment sits in frame_content. It then opens a publication's detail,
 * sends Share and opens Settings, and finishes by confirming the quit dialog. host.settle()
 * follows each action that swaps a fragment or starts or finishes an activity.
 */
package quabedor.flippad.activity.main.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.fragments.NewsFragmentTabs;
import quabedor.flippad.activity.main.multi.fragments.PublicationsFragment;
import quabedor.flippad.activity.preferences.PreferencesActivity;
import quabedor.flippad.database.Publication;

/** The drawer home (app_type "2") lists the publications; its drawer switches to the news and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "mcc002-w360dp-h1000dp")
public class HomeActivityMultiNewTest {

    /**
     * Returns the fragment in frame_content, the container the drawer swaps its entries into.
     */
    private static Fragment shown(FragmentActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    @Test
    public void drawerHomeListsPublicationsSwitchesEntriesAndAsksToQuit() throws Exception {
        Host host = new Host();
        FragmentActivity home = (FragmentActivity) host.launch();
        assertTrue(home instanceof HomeActivityMultiNew);
        RecyclerView list = home.findViewById(R.id.recycler_view_publications);
        // The count is of laid-out children, not adapter items, so it depends on the 1000 dp
        // height set in @Config.
        assertEquals(4, list.getChildCount());

        ListView drawer = home.findViewById(R.id.left_drawer_list);
        // Drawer entry 1 shows the news tabs and entry 0 returns to the publications.
        shadowOf(drawer).performItemClick(1);
        host.settle();
        assertTrue(shown(home) instanceof NewsFragmentTabs);
        shadowOf(drawer).performItemClick(0);
        host.settle();
        assertTrue(shown(home) instanceof PublicationsFragment);

        ((RecyclerView) home.findViewById(R.id.recycler_view_publications)).getChildAt(2).performClick();
        host.settle();
        assertTrue(host.top() instanceof PublicationDescription);
        // The card at index 2 of the list carries demo_mag_02 to the detail in its "publication"
        // extra.
        assertEquals("demo_mag_02", ((Publication) host.top().getIntent().getSerializableExtra("publication")).getInappId());
        host.top().finish();
        host.settle();

        shadowOf(home).clickMenuItem(R.id.btn_share);
        host.settle();
        // On this home, Share only has to reach host.external as a chooser; its contents are
        // checked in the bottom-bar test.
        assertEquals(Intent.ACTION_CHOOSER, host.external.get(host.external.size() - 1).getAction());
        shadowOf(home).clickMenuItem(R.id.btn_config);
        host.settle();
        assertTrue(host.top() instanceof PreferencesActivity);
        host.top().finish();
        host.settle();

        // Back on the home asks before quitting; confirming it leaves no activity.
        home.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertNull(host.top());
    }
}
