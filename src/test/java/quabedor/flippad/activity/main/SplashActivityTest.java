package quabedor.flippad.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.activity.main.mono.HomeActivityMono;
import quabedor.flippad.activity.main.multi.ChoiceActivity;
import quabedor.flippad.activity.main.multi.HomeActivityMultiBottomBar;
import quabedor.flippad.activity.main.multi.HomeActivityMultiNew;
import quabedor.flippad.activity.main.multi.HomeActivityMultiTabs;
import quabedor.flippad.database.DatabaseHandler;

/** Job 1: the start syncs the catalog and opens the home that the variant chooses. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

    @Test
    public void onlineStartFillsTheCatalogAndOpensTheHome() throws Exception {
        Host host = new Host();
        host.launch();
        DatabaseHandler dbh = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(5, dbh.getPublicationCount());
        assertTrue(host.top() instanceof HomeActivityMultiBottomBar);
    }
}
