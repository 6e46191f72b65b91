/*
 * The mcc001 qualifier selects the mono home, and each test taps a row of its menuList. Row 0 gets
 * publication 1's zip, either downloaded or already saved under files/demo/full. It unpacks the
 * zip there and opens PDFReaderAct on main.pdf. Row 1 opens LinkWebView with the row's URL when
 * online, or stays on the home with a no_internet_title toast when offline.
 */
package quabedor.flippad.activity.main.mono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.radaee.reader.PDFReader;
import com.radaee.reader.PDFReaderAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.activity.pdf.LinkWebView;

/** The mono home (app_type "1"). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "mcc001")
public class HomeActivityMonoTest {

    @Test
    public void firstRowDownloadsPublicationOneAndOpensItInTheReader() throws Exception {
        Host host = new Host();
        Activity home = host.launch();
        assertTrue(home instanceof HomeActivityMono);
        shadowOf((ListView) home.findViewById(R.id.menuList)).performItemClick(0);
        host.settle();

        assertTrue(host.top() instanceof PDFReaderAct);
        // host.stack holds a single activity, the reader.
        assertEquals(1, host.stack.size());
        // the zip was unpacked next to where it was saved, and the reader opened its main.pdf
        assertTrue(new File(home.getFilesDir(), "demo/full/main.pdf").isFile());
        PDFReader reader = host.top().findViewById(R.id.view);
        // The served main.pdf has 6 pages.
        assertEquals(6, reader.PDFGetDoc().GetPageCount());
    }

    /** Offline, a zip already saved is unpacked: a broken one opens no reader; one without folder entries unpacks whole. */
    @Test
    public void savedZipIsUnpackedWholeOrOpensNothing() throws Exception {
        Host host = new Host();
        Activity home = host.launch();
        // the served archive without its folder entries; cut falls inside main.pdf's data
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // cut is 0 until the first file entry is copied, which sets it to half of the bytes
        // written so far.
        int cut = 0;
        try (ZipInputStream in = new ZipInputStream(new URL("https://s3.amazonaws.com/flippad_applications/demo/mag03/docs/archive.zip").openStream());
             ZipOutputStream out = new ZipOutputStream(bytes)) {
            // Directory entries are skipped, and each file is copied under a new ZipEntry carrying
            // only its name.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) {
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    in.transferTo(out);
                    out.closeEntry();
                    // For example, if the stream is 10,000 bytes after the first file, cut becomes
                    // 5,000; later entries leave it unchanged.
                    cut = cut == 0 ? bytes.size() / 2 : cut;
                }
            }
        }
        File zip = new File(home.getFilesDir(), "demo/full/archive.zip");
        zip.getParentFile().mkdirs();
        // Only the first cut bytes are saved. Offline, the home cannot download and must use this
        // broken zip.
        Files.write(zip.toPath(), Arrays.copyOf(bytes.toByteArray(), cut));
        Host.offline();
        ListView menu = home.findViewById(R.id.menuList);
        shadowOf(menu).performItemClick(0);
        host.settle();
        // The broken zip opens no reader, and the home stays on top.
        assertSame(home, host.top());

        // The whole archive overwrites the broken one. It has no folder entries, yet
        // galerie/image3.png appears, so unpacking creates parent folders itself.
        Files.write(zip.toPath(), bytes.toByteArray());
        shadowOf(menu).performItemClick(0);
        host.settle();
        assertTrue(host.top() instanceof PDFReaderAct);
        assertTrue(new File(home.getFilesDir(), "demo/full/galerie/image3.png").isFile());
    }

    @Test
    public void secondRowOpensTheWebPageOrSaysOffline() throws Exception {
        Host host = new Host();
        Activity home = host.launch();
        ListView menu = home.findViewById(R.id.menuList);
        shadowOf(menu).performItemClick(1);
        host.settle();
        assertTrue(host.top() instanceof LinkWebView);
        assertEquals("http://www.shop.example/consommer-local.html", host.top().getIntent().getStringExtra("url"));
        // The web view is closed so the home is on top again before going offline.
        host.top().finish();
        host.settle();

        Host.offline();
        shadowOf(menu).performItemClick(1);
        host.settle();
        assertEquals(home, host.top());
        assertEquals(home.getString(R.string.no_internet_title), ShadowToast.getTextOfLatestToast());
    }
}
