package quabedor.flippad.activity.main.mono;

import static org.junit.Assert.assertEquals;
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

import java.io.File;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.activity.pdf.LinkWebView;

/** Job 12: the mono home (app_type "1"). */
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
        assertEquals(1, host.stack.size());
        // the zip was unpacked next to where it was saved, and the reader opened its main.pdf
        assertTrue(new File(home.getFilesDir(), "demo/full/main.pdf").isFile());
        PDFReader reader = host.top().findViewById(R.id.view);
        assertEquals(6, reader.PDFGetDoc().GetPageCount());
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
        host.top().finish();
        host.settle();

        Host.offline();
        shadowOf(menu).performItemClick(1);
        host.settle();
        assertEquals(home, host.top());
        assertEquals(home.getString(R.string.no_internet_title), ShadowToast.getTextOfLatestToast());
    }
}
