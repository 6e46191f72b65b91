/*
 * Exercises the kiosk tab of the bottom-bar home: the featured card, the grid below it, and the
 * category buttons that filter the grid. Some tests change the Publication table directly, through
 * DatabaseHandler's openDatabase and closeDatabase, before a button click rebuilds the view. Views
 * are reached by index: the first child of category_buttons holds the buttons, and the grid's
 * laid-out children give the titles in order.
 */
package quabedor.flippad.activity.main.multi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.PublicationDescription;
import quabedor.flippad.adapters.CardViewTabPublicationsAdapter;
import quabedor.flippad.database.DatabaseHandler;
import quabedor.flippad.database.Publication;

/** The kiosk tab of the bottom-bar home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublicationsFragmentTabsTest {

    /**
     * Reads the titles of the grid's laid-out cards in display order; cards outside the layout are
     * not counted.
     */
    private static List<String> grid(Activity home) {
        RecyclerView grid = home.findViewById(R.id.recycler_view_publications);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.publicationTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void featuredCardAndGridOpenTheDescriptionAndSubscribeStaysUnpaid() throws Exception {
        Host host = new Host();
        Activity home = host.launch();
        RecyclerView featured = home.findViewById(R.id.recycler_view_featured_publication);
        View card = featured.getChildAt(0);
        // The featured card is built from the title and subtitle joined, here the n°3 spring
        // issue.
        assertEquals("Demo Magazine n°3 Printemps 2024", ((TextView) card.findViewById(R.id.publicationTitle)).getText().toString());

        View subscribe = card.findViewById(R.id.publicationSubscribe);
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        // performClick returns true only when a click listener ran, so this proves the Subscribe
        // button is wired up even though it opens nothing.
        assertTrue(subscribe.performClick());
        host.settle();
        assertSame(home, host.top());
        // After the click the home stays on top and the "subscription" preference is still false,
        // or unset.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("subscription", false));

        ((RecyclerView) home.findViewById(R.id.recycler_view_publications)).getChildAt(2).performClick();
        host.settle();
        Publication shown = (Publication) host.top().getIntent().getSerializableExtra("publication");
        assertTrue(host.top() instanceof PublicationDescription);
        // The grid card at index 2 opens the detail for demo_hs_01, Hors-série Jardin.
        assertEquals("demo_hs_01", shown.getInappId());
    }

    /** The featured card is the latest released issue, none without one; cards added to the grid go at its end. */
    @Test
    public void featuredIsTheLatestIssueAndAddedCardsGoLast() throws Exception {
        Host host = new Host();
        Activity home = host.launch();
        DatabaseHandler dbh = DatabaseHandler.getInstance(home);
        // Giving demo_hs_02 the larger date 202412 makes it the latest issue, so after the
        // Hors-série button it becomes the featured card.
        dbh.openDatabase().execSQL("UPDATE Publication SET date = 202412 WHERE inapp_id = 'demo_hs_02'");
        dbh.closeDatabase();
        View button = ((ViewGroup) ((ViewGroup) home.findViewById(R.id.category_buttons)).getChildAt(0)).getChildAt(0);
        button.performClick();
        host.settle();
        RecyclerView featured = home.findViewById(R.id.recycler_view_featured_publication);
        // With Cuisine featured, the Hors-série grid keeps only Jardin, because the featured
        // publication is left out of the grid.
        assertEquals("Hors-série Cuisine Recettes de saison", ((TextView) featured.getChildAt(0).findViewById(R.id.publicationTitle)).getText().toString());
        assertEquals(List.of("Hors-série Jardin Le potager"), grid(home));

        List<Publication> all = dbh.getDisplayedPublications();
        CardViewTabPublicationsAdapter adapter = (CardViewTabPublicationsAdapter) ((RecyclerView) home.findViewById(R.id.recycler_view_publications)).getAdapter();
        // The first two displayed publications are added as a list, then the third on its own;
        // both calls append after the existing Jardin card.
        adapter.addPublications(all.subList(0, 2));
        adapter.addPublication(all.get(2));
        host.settle();
        // The appended cards keep the order getDisplayedPublications returned them in, after the
        // card already there.
        assertEquals(List.of("Hors-série Jardin Le potager", "Demo Magazine n°3 Printemps 2024", "Hors-série Cuisine Recettes de saison",
                "Demo Magazine n°2 Hiver 2024"), grid(home));

        // Marking every publication unreleased and clicking the same button again leaves no latest
        // issue: the featured list is empty and no_publication shows.
        dbh.openDatabase().execSQL("UPDATE Publication SET release = 0");
        dbh.closeDatabase();
        button.performClick();
        host.settle();
        assertEquals(0, featured.getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_publication).getVisibility());
    }

    /** Buttons list the categories; the grid holds all, then the category's, released publications but the featured one. */
    @Test
    public void categoryButtonsFilterTheGrid() throws Exception {
        Host host = new Host();
        Activity home = host.launch();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) home.findViewById(R.id.category_buttons)).getChildAt(0);
        assertEquals("Hors-série", ((TextView) buttons.getChildAt(0)).getText().toString());
        // Before any button is chosen, the grid shows every released publication except the
        // featured n°3.
        assertEquals(List.of("Hors-série Cuisine Recettes de saison", "Demo Magazine n°2 Hiver 2024", "Hors-série Jardin Le potager"), grid(home));

        buttons.getChildAt(1).performClick();
        host.settle();
        // The second button, Magazine, leaves only n°2, since n°3 is featured.
        assertEquals(List.of("Demo Magazine n°2 Hiver 2024"), grid(home));

        buttons.getChildAt(0).performClick();
        host.settle();
        // Going back to Hors-série shows its two released issues.
        assertEquals(2, grid(home).size());
    }

    /** A category whose publications are all unreleased says so, until a category with some is chosen. */
    @Test
    public void emptyCategorySaysSoUntilAnotherIsChosen() throws Exception {
        Host host = new Host();
        Activity home = host.launch();
        // Moving the unreleased demo_mag_04 into its own category creates a category with no
        // released publication.
        DatabaseHandler.getInstance(home).openDatabase().execSQL("UPDATE Publication SET categories = 'Archives' WHERE inapp_id = 'demo_mag_04'");
        DatabaseHandler.getInstance(home).closeDatabase();
        BottomNavigationBar bar = home.findViewById(R.id.bottom_navigation_bar);
        bar.selectTab(1);
        // Leaving the tab and coming back rebuilds the category buttons, so the new category
        // appears.
        bar.selectTab(0);
        host.settle();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) home.findViewById(R.id.category_buttons)).getChildAt(0);
        View none = home.findViewById(R.id.no_publication);
        buttons.getChildAt(0).performClick();
        host.settle();
        // The first button is now the category with only the unreleased issue, so no_publication
        // shows.
        assertEquals(View.VISIBLE, none.getVisibility());
        buttons.getChildAt(2).performClick();
        host.settle();
        // Choosing the third button, which holds n°2, hides no_publication again and fills the
        // grid.
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(List.of("Demo Magazine n°2 Hiver 2024"), grid(home));
    }
}
