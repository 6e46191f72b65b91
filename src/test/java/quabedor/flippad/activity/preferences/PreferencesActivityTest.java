/*
 * Opens the settings from the home's menu after dismissing the first-start dialog. The test then
 * taps the about entry, reads every text in the resulting dialog, and taps the account entry to
 * reach AccountActivity. The static tap helper finds a preference by its key in the settings
 * ListView and is also used by other tests.
 */
package quabedor.flippad.activity.preferences;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.activity.main.connection.AccountActivity;

/** The settings screen reached from the home's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferencesActivityTest {

    /** Taps the preference with this key in the settings list. */
    public static void tap(Activity settings, String key) {
        // Relies on the settings screen using the standard list id.
        ListView list = settings.findViewById(android.R.id.list);
        // Each row is cast to Preference, so a row of any other type throws ClassCastException.
        for (int i = 0; i < list.getCount(); i++) {
            // Every row with a matching key is clicked, so a duplicated key clicks twice. A key
            // with no match clicks nothing and raises no error.
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                // getChildAt(i) returns null for a row that is not laid out, and the row index
                // doubles as the item id.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
    }

    @Test
    public void settingsShowAboutAndOpenTheAccount() throws Exception {
        Host host = new Host();
        host.launch();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(host.top()).clickMenuItem(R.id.btn_config);
        host.settle();
        Activity settings = host.top();
        assertTrue(settings instanceof PreferencesActivity);
        host.shoot(settings);
        tap(settings, "openAbout");
        host.shoot(settings);
        StringBuilder text = new StringBuilder();
        // Host.texts gathers the texts of the dialog's whole view tree, and passing them as the
        // assert message shows what was found when it fails.
        Host.texts(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertTrue(text.toString(), text.toString().contains("Votre kiosque"));
        // Dismissed so that the next tap reaches the settings list.
        ShadowAlertDialog.getLatestDialog().dismiss();
        tap(settings, "openConnection");
        host.settle();
        assertTrue(host.top() instanceof AccountActivity);
    }
}
