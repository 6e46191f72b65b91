/*
 * Checks that every activity the manifest declares can be built and set up by Robolectric with the
 * extras its callers pass, and that each one ends with a layout in its content frame. One launch
 * first syncs the catalog into the database. A one-page PDF is then written under
 * files/demo/docs/mag03/full, and a media source is registered. A map gives one Intent per
 * activity class. The manifest's activity list is compared to that map by count. Each declared
 * class is then looked up, made explicit and set up in turn.
 */
package quabedor.flippad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.radaee.reader.PDFReaderAct;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import quabedor.flippad.activity.main.SplashActivity;
import quabedor.flippad.activity.main.connection.AccountActivity;
import quabedor.flippad.activity.main.mono.HomeActivityMono;
import quabedor.flippad.activity.main.multi.ChoiceActivity;
import quabedor.flippad.activity.main.multi.HomeActivityMultiBottomBar;
import quabedor.flippad.activity.main.multi.HomeActivityMultiNew;
import quabedor.flippad.activity.main.multi.HomeActivityMultiTabs;
import quabedor.flippad.activity.main.multi.NewsDescription;
import quabedor.flippad.activity.main.multi.PublicationDescription;
import quabedor.flippad.activity.pdf.GalleryActivity;
import quabedor.flippad.activity.pdf.LinkWebView;
import quabedor.flippad.activity.pdf.MediaPlayerActivity;
import quabedor.flippad.activity.pdf.PDFNavListActivity;
import quabedor.flippad.activity.pdf.YouTubeActivity;
import quabedor.flippad.database.DatabaseHandler;
import quabedor.flippad.rss.RssItem;

/** Every activity of the manifest opens, as its callers start it, with its layout inflated. */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    @Test
    public void everyActivityOpensWithItsLayout() throws Exception {
        // A first launch syncs the catalog into the database, which the PublicationDescription
        // entry below reads through getPublication(1).
        new Host().launch();
        Context app = RuntimeEnvironment.getApplication();
        String folder = app.getFilesDir() + "/demo/docs/mag03";
        // mkdirs creates both mag03 and its full folder, since save needs the parent folder to
        // exist.
        new File(folder, "full").mkdirs();
        try (PDDocument pdf = new PDDocument()) {  // the reader is started on a downloaded PDF
            pdf.addPage(new PDPage());
            pdf.save(new File(folder, "full/main.pdf"));
        }
        RssItem news = new RssItem();
        news.setTitle("Titre");
        news.setContent("<p>Contenu</p>");
        // Keys are activity classes, and each declared activity needs exactly one entry. For a
        // missing class, callers.get returns null and the setClass call in the loop throws
        // NullPointerException.
        Map<Class<? extends Activity>, Intent> callers = new HashMap<>();
        callers.put(SplashActivity.class, new Intent());
        callers.put(HomeActivityMono.class, new Intent());
        callers.put(ChoiceActivity.class, new Intent());
        callers.put(HomeActivityMultiNew.class, new Intent().putExtra(HomeActivityMultiNew.CATEGORY, ""));
        callers.put(HomeActivityMultiTabs.class, new Intent());
        callers.put(HomeActivityMultiBottomBar.class, new Intent());
        // Publication 1 comes from the database the launch above filled.
        callers.put(PublicationDescription.class, new Intent().putExtra("publication", DatabaseHandler.getInstance(app).getPublication(1))
                .putExtra(PublicationDescription.CODE_APP, ""));
        callers.put(NewsDescription.class, new Intent().putExtra(NewsDescription.NEWS, news));
        callers.put(AccountActivity.class, new Intent());
        callers.put(quabedor.flippad.activity.preferences.PreferencesActivity.class, new Intent());
        // filepath is the folder whose full subfolder holds the main.pdf saved above.
        callers.put(PDFReaderAct.class, new Intent().putExtra("filename", "main.pdf").putExtra("extract", false)
                .putExtra("filepath", folder).putExtra("catalogid", 1).putExtra("appcode", ""));
        callers.put(PDFNavListActivity.class, new Intent().putExtra("path", folder + "/full/documents"));
        // Robolectric's MediaPlayer rejects a data source with no registered MediaInfo, so this
        // path gets a 5000 ms duration and no preparation delay before MediaPlayerActivity uses
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(folder + "/full/son.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        callers.put(MediaPlayerActivity.class, new Intent().putExtra("media", folder + "/full/son.mp3"));
        callers.put(GalleryActivity.class, new Intent().putExtra("path", folder + "/full/galerie")
                .putExtra("files", new ArrayList<>(Arrays.asList("image1.png", "image2.png"))));
        callers.put(LinkWebView.class, new Intent().putExtra("url", "https://www.feeds.example/category/news/"));
        // This url extra holds a video id, not a full link.
        callers.put(YouTubeActivity.class, new Intent().putExtra("url", "M7lc1UVf-VE"));

        // GET_ACTIVITIES fills the activities array from the manifest Robolectric loaded for the
        // app.
        ActivityInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Equal counts plus one successful lookup per declared class mean the map and the manifest
        // match one to one.
        assertEquals(callers.size(), declared.length);
        for (ActivityInfo info : declared) {
            // asSubclass throws ClassCastException if the manifest names a class that is not an
            // Activity.
            Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
            // setClass makes the caller's Intent explicit for cls. setup() then drives the
            // activity through create, start, resume and visible.
            Activity activity = Robolectric.buildActivity(cls, callers.get(cls).setClass(app, cls)).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // android.R.id.content is the frame setContentView fills, so zero children means no
            // layout was set; info.name labels which activity failed.
            assertTrue(info.name, content.getChildCount() > 0);
        }
    }
}
