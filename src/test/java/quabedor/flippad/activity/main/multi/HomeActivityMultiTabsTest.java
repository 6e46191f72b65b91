/*
 * Runs the tabs home selected by the mcc004 resources through its whole menu. About opens a dialog
 * read at once. Share and Settings each need host.settle() before their intent or screen shows up.
 * Back asks to quit, and confirming empties the stack.
 */
package quabedor.flippad.activity.main.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.activity.preferences.PreferencesActivity;

/** The tabs home's menu (app_drawer "3"): About, Share app, Settings, Back asks to quit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "mcc004")
public class HomeActivityMultiTabsTest {

    @Test
    public void menusAndBack() throws Exception {
        Host host = new Host();
        Activity home = host.launch();
        // The mcc004 resources make launch() open the tabs variant of the home.
        assertTrue(home instanceof HomeActivityMultiTabs);
        assertTrue(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.btn_config).isVisible());

        shadowOf(home).clickMenuItem(R.id.btn_about);
        TextView client = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.infos_flippad_client);
        // This About dialog is checked through its client text, where the bottom-bar test checks
        // the credits.
        assertEquals("Flippad Kiosque\nVotre kiosque numérique", client.getText().toString());

        shadowOf(home).clickMenuItem(R.id.btn_share);
        host.settle();
        Intent chooser = host.external.get(host.external.size() - 1);
        // The chooser's title comes from its EXTRA_TITLE.
        assertEquals("Partager l'application", chooser.getStringExtra(Intent.EXTRA_TITLE));

        shadowOf(home).clickMenuItem(R.id.btn_config);
        host.settle();
        assertTrue(host.top() instanceof PreferencesActivity);
        // Closing preferences and settling puts the home back on top before Back.
        host.top().finish();
        host.settle();

        home.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertNull(host.top());
    }
}
