/*
 * Checks that the My downloads tab lists only publications that have a file on disk, and that
 * tapping one opens its detail. Empty files are created under demo/docs before the app is
 * launched, so the list is built from them on first display. Tab 1 of the bottom bar is then
 * selected and the titles of the laid-out cards are compared in order.
 */
package quabedor.flippad.activity.main.multi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.PublicationDescription;
import quabedor.flippad.database.Publication;

/** My downloads lists the released publications with a file on disk; a tap opens the detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyDownloadsPublicationsFragmentTest {

    @Test
    public void listsPublicationsWithFilesOnDiskAndOpensTheDetail() throws Exception {
        Host host = new Host();
        // The files are created before host.launch(), so the downloads list sees them as soon as
        // its tab is first shown.
        File docs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "demo/docs");
        // the zip not yet unpacked, the PDF named by hs01's URL, a sample only, an unreleased issue, and a stray file
        for (String path : new String[] {"mag02/full/archive.zip", "hs01/full/publication.pdf", "hs02/extract/sample.pdf",
                "mag04/full/main.pdf", "mag03/full/notes.txt"}) {
            // Parent folders are created first because createNewFile does not create them.
            new File(docs, path).getParentFile().mkdirs();
            new File(docs, path).createNewFile();
        }
        Activity home = host.launch();
        ((BottomNavigationBar) home.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        host.settle();

        RecyclerView list = home.findViewById(R.id.recycler_view_publications);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.publicationTitle)).getText().toString());
        }
        // Cuisine (hs02) is listed with only a sample, n°2 with an archive not yet unpacked, and
        // Jardin (hs01) with its PDF. mag04 and mag03 are absent: the first is an unreleased
        // issue, the second has only a stray file.
        assertEquals(List.of("Hors-série Cuisine Recettes de saison", "Demo Magazine n°2 Hiver 2024", "Hors-série Jardin Le potager"), titles);

        // The card at index 1, n°2, opens the detail with demo_mag_02 in its "publication" extra.
        list.getChildAt(1).performClick();
        host.settle();
        assertTrue(host.top() instanceof PublicationDescription);
        assertEquals("demo_mag_02", ((Publication) host.top().getIntent().getSerializableExtra("publication")).getInappId());
    }
}
