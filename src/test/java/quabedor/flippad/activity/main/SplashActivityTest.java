/*
 * Drives the app start through Host and PlistService, then checks what the sync stored in
 * DatabaseHandler and which activity ends on top. The sync helper starts PlistService directly
 * with two plist URLs under the demo folder. It returns the MESSAGE extra of the newest broadcast,
 * so a test can feed deliberately wrong or sparse plists after a normal launch. Offline cases call
 * Host.offline() before a launch, with or without an earlier online launch that stored the
 * catalog.
 */
package quabedor.flippad.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.HomeActivityMultiBottomBar;
import quabedor.flippad.database.DatabaseHandler;
import quabedor.flippad.service.PlistService;

/** The start syncs the catalog, then opens the home; offline it uses the stored catalog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

    @Test
    public void onlineStartFillsTheCatalogAndOpensTheHome() throws Exception {
        Host host = new Host();
        host.launch();
        DatabaseHandler dbh = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        // The demo catalog gives 5 publications and 4 URIs, 3 of which belong to demo_mag_03.
        assertEquals(5, dbh.getPublicationCount());
        assertEquals("demo_hs_01", dbh.getPublication(4).getInappId());
        assertEquals("https://s3.amazonaws.com/flippad_applications/demo/hs01/docs/publication.pdf", dbh.getPublication(4).getDownloadurl());
        assertEquals(4, dbh.getAllUri().size());
        assertEquals(3, dbh.getAllUrisByPublication("demo_mag_03").size());
        assertSame(HomeActivityMultiBottomBar.class, host.top().getClass());
    }

    /** Syncs the publication and URI plists named (on the stand-in S3 demo folder) and returns the last message broadcast. */
    private String sync(Host host, String name, String uris) {
        Application app = RuntimeEnvironment.getApplication();
        String demo = "https://s3.amazonaws.com/flippad_applications/demo/";
        // The extras give the service both URLs, the local folder under files/demo, and the two
        // file names it uses.
        app.startService(new Intent(app, PlistService.class).putExtra(PlistService.URL_PUBLICATION_PLIST, demo + name)
                .putExtra(PlistService.URL_URI_PLIST, demo + uris).putExtra(PlistService.FOLDERPATH, app.getFilesDir() + "/demo")
                .putExtra(PlistService.FILENAME_PUBLICATION, "publications.plist").putExtra(PlistService.FILENAME_URI, "uri.plist"));
        host.settle();
        // getBroadcastIntents lists every broadcast the app sent during the test, launch included,
        // so only the newest one is read. If nothing was sent, get(-1) throws.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getStringExtra(PlistService.MESSAGE);
    }

    @Test
    public void unreadablePlistKeepsTheStoredCatalog() throws Exception {
        Host host = new Host();
        host.launch();
        DatabaseHandler dbh = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        // Fetching the URI plist in place of the publication plist still reports plist_found. The
        // publication count stays 5, so unreadable content leaves the stored catalog in place.
        assertEquals(host.top().getString(R.string.plist_found), sync(host, "uri.plist", "uri.plist"));
        assertEquals(5, dbh.getPublicationCount());
        // The reverse swap: the publication plist given as the URI plist leaves the 4 stored URIs
        // untouched.
        sync(host, "publications.plist", "publications.plist");
        assertEquals(4, dbh.getAllUri().size());
    }

    @Test
    public void keysAnEntryOmitsStayEmpty() throws Exception {
        Host host = new Host();
        // The first %s fills the ID, and the second adds optional keys. Entries a and c omit
        // Subtitle and Sample URL, while b carries both.
        String entry = "<dict><key>ID</key><string>%s</string><key>Cover URL</key><string>c</string><key>Download URL</key><string>d</string>%s</dict>";
        // The file is written at a path that mirrors the URL sync requests next.
        Files.writeString(Paths.get("target/stubs/www/s3.amazonaws.com/flippad_applications/demo/sparse.plist"), "<plist><array>"
                + String.format(entry, "a", "") + String.format(entry, "b", "<key>Subtitle</key><string>s</string><key>Sample URL</key><string>e</string>")
                + String.format(entry, "c", "") + "</array></plist>");
        sync(host, "sparse.plist", "uri.plist");
        DatabaseHandler dbh = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        // Three entries give three publications. Publication 3 is c, read right after b had both
        // keys, so empty strings show that b's values do not carry over.
        assertEquals(3, dbh.getPublicationCount());
        assertEquals("", dbh.getPublication(3).getSubtitle());
        assertEquals("", dbh.getPublication(3).getSampleurl());
    }

    @Test
    public void offlineStartOpensTheHomeOnTheStoredCatalog() throws Exception {
        // The first, online launch stores the catalog; the second Host then starts with the
        // network off.
        new Host().launch();
        Host.offline();
        Host host = new Host();
        host.launch();
        assertSame(HomeActivityMultiBottomBar.class, host.top().getClass());
        assertEquals(5, DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getPublicationCount());
    }

    @Test
    public void offlineStartWithoutCatalogSaysSoAndOpensNothing() throws Exception {
        // Going offline before any launch leaves no stored catalog to fall back on.
        Host.offline();
        Host host = new Host();
        host.launch();
        // Only the splash is on the stack, and it is not finishing, so it stays up showing
        // plist_not_found.
        assertEquals(1, host.stack.size());
        assertFalse(host.top().isFinishing());
        TextView message = host.top().findViewById(R.id.splash_message);
        assertEquals(host.top().getString(R.string.plist_not_found), message.getText().toString());
    }
}
