/*
 * Drives the bottom-bar home through Robolectric. Each test builds a Host and launches the app,
 * then clicks menu items through the activity's shadow. It calls host.settle() after each step
 * that starts or finishes a screen, so that host.top() and host.external show the result. Dialogs
 * are read as the latest AlertDialog Robolectric recorded, so each one is checked before the next
 * is shown. The mcc qualifiers swap the resource set the home reads, which changes whether
 * Settings shows and how the kiosk picks its category.
 */
package quabedor.flippad.activity.main.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.activity.preferences.PreferencesActivity;
import quabedor.flippad.database.DatabaseHandler;

/** The bottom-bar home's menu: About, Share app, Settings when app_account is "1", Back asks to quit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityMultiBottomBarTest {

    @Test
    public void menusAndBack() throws Exception {
        Host host = new Host();
        Activity home = host.launch();
        // Under the default resources the Settings item is visible; settingsHiddenWithoutAccount
        // checks the opposite case under mcc404.
        assertTrue(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.btn_config).isVisible());

        shadowOf(home).clickMenuItem(R.id.btn_about);
        // The About dialog appears without a settle, so it is read right after the click.
        TextView credits = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.infos_flippad_credits);
        assertEquals("Application réalisée avec Flippad.\nVersion 1.0", credits.getText().toString());

        shadowOf(home).clickMenuItem(R.id.btn_share);
        host.settle();
        // Share goes out as a chooser, and the text to share sits in the chooser's EXTRA_INTENT.
        // The last entry of host.external is the most recent intent sent.
        Intent share = host.external.get(host.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=quabedor.flippad"));

        shadowOf(home).clickMenuItem(R.id.btn_config);
        host.settle();
        assertTrue(host.top() instanceof PreferencesActivity);
        // The preferences screen is finished and settled so the home is on top again before Back
        // is pressed.
        host.top().finish();
        host.settle();

        home.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Voulez-vous vraiment quitter l'application ?", shadowOf(quit).getMessage().toString());
        // Confirming the quit dialog finishes the home as well, leaving no activity, so top() is
        // null.
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertNull(host.top());
    }

    /** The kiosk keeps the arguments the home was started with: under app_type "3" their code picks the category. */
    @Test
    @Config(qualifiers = "mcc003")
    public void kioskKeepsTheLaunchArguments() throws Exception {
        Host host = new Host();
        host.launch();
        // A second home is started on top of the launched one with code_app "mag"; its grid must
        // hold exactly one card.
        Activity home = host.start(new Intent(host.top(), HomeActivityMultiBottomBar.class).putExtra("code_app", "mag"));
        RecyclerView grid = home.findViewById(R.id.recycler_view_publications);
        assertEquals(1, grid.getChildCount());
        assertEquals("Demo Magazine n°2 Hiver 2024", ((TextView) grid.getChildAt(0).findViewById(R.id.publicationTitle)).getText().toString());
    }

    /** A code that picks no category, before any catalog is stored: the kiosk says it has no publication. */
    @Test
    @Config(qualifiers = "mcc003")
    public void kioskWithNoCatalogSaysSo() throws Exception {
        Host host = new Host();
        // Emptying the publications table before the home starts means no catalog is stored when
        // the kiosk builds its list.
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).deleteAllPublications();
        Activity home = host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivityMultiBottomBar.class).putExtra("code_app", "none"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_publication).getVisibility());
    }

    @Test
    @Config(qualifiers = "mcc404")
    public void settingsHiddenWithoutAccount() throws Exception {
        Host host = new Host();
        Activity home = host.launch();
        // The mcc404 resources hide the Settings item from the toolbar menu.
        assertFalse(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.btn_config).isVisible());
    }
}
