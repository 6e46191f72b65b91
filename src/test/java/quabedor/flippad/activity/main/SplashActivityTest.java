package quabedor.flippad.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.HomeActivityMultiBottomBar;
import quabedor.flippad.database.DatabaseHandler;

/** Job 1: the start syncs the catalog, then opens the home; offline it uses the stored catalog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

    @Test
    public void onlineStartFillsTheCatalogAndOpensTheHome() throws Exception {
        Host host = new Host();
        host.launch();
        DatabaseHandler dbh = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(5, dbh.getPublicationCount());
        assertEquals("demo_hs_01", dbh.getPublication(4).getInappId());
        assertEquals("https://s3.amazonaws.com/flippad_applications/demo/hs01/docs/publication.pdf", dbh.getPublication(4).getDownloadurl());
        assertEquals(4, dbh.getAllUri().size());
        assertEquals(3, dbh.getAllUrisByPublication("demo_mag_03").size());
        assertSame(HomeActivityMultiBottomBar.class, host.top().getClass());
    }

    @Test
    public void offlineStartOpensTheHomeOnTheStoredCatalog() throws Exception {
        new Host().launch();
        Host.offline();
        Host host = new Host();
        host.launch();
        assertSame(HomeActivityMultiBottomBar.class, host.top().getClass());
        assertEquals(5, DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getPublicationCount());
    }

    @Test
    public void offlineStartWithoutCatalogSaysSoAndOpensNothing() throws Exception {
        Host.offline();
        Host host = new Host();
        host.launch();
        assertEquals(1, host.stack.size());
        assertFalse(host.top().isFinishing());
        TextView message = host.top().findViewById(R.id.splash_message);
        assertEquals(host.top().getString(R.string.plist_not_found), message.getText().toString());
    }
}
