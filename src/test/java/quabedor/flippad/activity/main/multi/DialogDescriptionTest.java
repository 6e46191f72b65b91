/*
 * Builds a DialogDescription over the launched home and records every text in its window. It then
 * taps the button whose view id is the publication id and reads the page count of the reader that
 * opens. tapDialog returns those texts and the count as one string, so each case can check the
 * whole dialog and the opened document together. One case under mcc002 opens a paid issue's
 * sample, one under mcc003 opens a free PDF, and one checks that a zero date leaves the date line
 * empty.
 */
package quabedor.flippad.activity.main.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.radaee.pdf.Document;
import com.radaee.reader.PDFReaderAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.database.DatabaseHandler;

/** The dialog a caller of app_type "2" or "3" builds over its screen; its button downloads and opens the reader. */
@RunWith(RobolectricTestRunner.class)
public class DialogDescriptionTest {

    /** Builds and shows the dialog for publication id (1-based, in catalog order) over the started home, taps its button. */
    private static String tapDialog(int id, String code) throws Exception {
        Host host = new Host();
        Activity home = host.launch();
        DatabaseHandler dbh = new DatabaseHandler(home);
        // The cover list holds only this publication's cover URL, and code names the category.
        DialogDescription dialog = new DialogDescription(home, home, 1, id, new ArrayList<>(Collections.singletonList(dbh.getPublication(id).getCoverurl())), dbh, code);
        dialog.show();
        host.shoot(home);
        StringBuilder text = new StringBuilder();
        // Host.texts appends the window's texts, each preceded by " | ", as the expected strings
        // show.
        Host.texts(dialog.getWindow().getDecorView(), text);
        ((Button) dialog.findViewById(id)).performClick();
        // The button's view id equals the publication id. After the click settles, the reader is
        // on top.
        host.settle();
        // m_doc is a private field of PDFReaderAct, read by reflection to get the opened
        // document's page count.
        Field doc = PDFReaderAct.class.getDeclaredField("m_doc");
        doc.setAccessible(true);
        return text + " => " + ((Document) doc.get(host.top())).GetPageCount() + " pages open";
    }

    @Test
    @Config(qualifiers = "mcc002")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawerVariantDownloadsThePaidPublicationsSampleAndReadsIt() throws Exception {
        // Publication 3 is paid: the dialog states 6 pages, but 2 pages open, which shows the
        // reader got the sample rather than the full issue.
        String seen = tapDialog(3, "mag");
        assertTrue(seen, seen.startsWith(" | Demo Magazine n°2 | Hiver 2024 | Janvier 2024 | 6 pages | Le numéro d'hiver."));
        assertTrue(seen, seen.endsWith("| Télécharger => 2 pages open"));
    }

    /** An issue whose date is unset shows no date. */
    @Test
    @Config(qualifiers = "mcc002")
    public void undatedIssueShowsNoDate() throws Exception {
        Host host = new Host();
        Activity home = host.launch();
        DatabaseHandler dbh = DatabaseHandler.getInstance(home);
        // A date of 0 counts as unset, so datecatalogue must show an empty string.
        dbh.openDatabase().execSQL("UPDATE Publication SET date = 0 WHERE _id = 3");
        dbh.closeDatabase();
        DialogDescription dialog = new DialogDescription(home, home, 1, 3, new ArrayList<>(Collections.singletonList(dbh.getPublication(3).getCoverurl())), dbh, "mag");
        dialog.show();
        assertEquals("", ((TextView) dialog.findViewById(R.id.datecatalogue)).getText().toString());
    }

    /** LEGACY graphics: ChoiceActivity's BitmapFactory.decodeFile needs java.io opened to Robolectric under NATIVE. */
    @Test
    @Config(qualifiers = "mcc003")
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void choiceVariantDownloadsTheFreePdfAndReadsIt() throws Exception {
        // Publication 4 is free, so the reader opens the full 6-page PDF the dialog describes.
        String seen = tapDialog(4, "hs");
        assertTrue(seen, seen.startsWith(" | Hors-série Jardin | Le potager | Novembre 2023 | 6 pages | Tout sur le potager."));
        assertTrue(seen, seen.endsWith("| Télécharger => 6 pages open"));
    }
}
