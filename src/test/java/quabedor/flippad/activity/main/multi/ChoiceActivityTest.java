/*
 * The mcc003 qualifier selects the choice screen. The tall w360dp-h1000dp screen lets the recycler
 * lay out every row, which the titles helper needs because it reads only laid-out children. One
 * test checks that DatabaseHandler picks a category's latest issue by date. It also checks that
 * ImageDisplay keeps each downloaded cover as its own file. The other taps the first category
 * cover, then goes back and checks the drawer home without a category.
 */
package quabedor.flippad.activity.main.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.database.DatabaseHandler;
import quabedor.flippad.function.ImageDisplay;

/** The choice (app_type "3") shows both categories' latest covers; a cover opens the drawer home for its code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "mcc003-w360dp-h1000dp")
public class ChoiceActivityTest {

    /**
     * Collects the publicationTitle text of each child the RecyclerView has laid out, so the
     * result depends on screen height.
     */
    private static List<String> titles(Activity home) {
        RecyclerView list = home.findViewById(R.id.recycler_view_publications);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.publicationTitle)).getText().toString());
        }
        return titles;
    }

    /** A category's latest issue is the one of the latest date; each cover fetched lands under its own name. */
    @Test
    public void latestIssueByDateAndEachCoverUnderItsName() throws Exception {
        Host host = new Host();
        Activity choice = host.launch();
        DatabaseHandler dbh = DatabaseHandler.getInstance(choice);
        // Raising demo_mag_02's date makes it the Magazine category's latest issue.
        dbh.openDatabase().execSQL("UPDATE Publication SET date = 202412 WHERE inapp_id = 'demo_mag_02'");
        dbh.closeDatabase();
        assertEquals("demo_mag_02", dbh.getLastPublicationInCategory("Magazine").getInappId());

        ImageDisplay covers = new ImageDisplay();
        // One URL is http and one is https. Differing file bytes show that each cover was saved
        // under its own name, not one content written twice.
        covers.downloadCover("http://s3.amazonaws.com/flippad_applications/demo/covers/mag03.png", choice);
        covers.downloadCover("https://s3.amazonaws.com/flippad_applications/demo/covers/mag02.png", choice);
        File dir = new File(choice.getFilesDir(), "demo/covers");
        assertFalse(Arrays.equals(Files.readAllBytes(new File(dir, "mag03.png").toPath()), Files.readAllBytes(new File(dir, "mag02.png").toPath())));
    }

    @Test
    public void coverOpensTheDrawerHomeOfItsCategory() throws Exception {
        Host host = new Host();
        Activity choice = host.launch();
        assertTrue(choice instanceof ChoiceActivity);
        // the covers PlistService downloaded for app_type "3"
        assertNotNull(((BitmapDrawable) ((ImageView) choice.findViewById(R.id.firstCategoryCover)).getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((ImageView) choice.findViewById(R.id.secondCategoryCover)).getDrawable()).getBitmap());

        // Tapping the first category opens HomeActivityMultiNew in place of the choice, as the
        // single-entry stack shows.
        choice.findViewById(R.id.firstCategoryImage).performClick();
        host.settle();
        Activity home = host.top();
        assertTrue(home instanceof HomeActivityMultiNew);
        assertEquals(1, host.stack.size());
        assertEquals(List.of("Printemps 2024", "Hiver 2024"), titles(home));

        // Back from a category reopens the drawer home without one
        home.onBackPressed();
        host.settle();
        assertTrue(host.top() instanceof HomeActivityMultiNew);
        // Without a category, the drawer home lists 4 titles at this screen size.
        assertEquals(4, titles(host.top()).size());
    }
}
