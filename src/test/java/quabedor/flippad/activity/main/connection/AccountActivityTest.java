/*
 * Exercises the account screen: sign-in with empty and then filled fields from the settings path,
 * sign-in while offline, and two publisher answers. The answer helper injects those answers by
 * broadcasting ConnectionService.NOTIFICATION with a message and a newLogin. The signed-in state
 * is read from the "subscription" boolean in the app's default SharedPreferences. Each case opens
 * the screen through Host and checks the status text, dialogs and that flag.
 */
package quabedor.flippad.activity.main.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.activity.preferences.PreferencesActivityTest;
import quabedor.flippad.service.ConnectionService;

/** Signing in to the publisher account, and the signed-in view that signs out locally. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountActivityTest {

    /**
     * The tests read the subscription flag from the app's default preferences.
     */
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Reads the status line where the activity writes its sign-in errors and results.
     */
    private String status(Activity account) {
        return ((TextView) account.findViewById(R.id.tv_connect_status)).getText().toString();
    }

    /** What ConnectionService broadcasts for the publisher's answers the stand-in never gives. */
    private void answer(Host host, String message) {
        // The intent has the ConnectionService.NOTIFICATION action, the message to act on, and
        // newLogin, which the new-login case expects at the end of its dialog.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectionService.NOTIFICATION)
                .putExtra("message", message).putExtra("newLogin", "lecteur@example.com"));
        host.settle();
    }

    @Test
    public void signInFromTheSettingsIsRefused() throws Exception {
        Host host = new Host();
        host.launch();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The latest dialog is closed with its negative button. The config menu item then opens
        // the settings, whose openConnection preference opens the account screen.
        shadowOf(host.top()).clickMenuItem(R.id.btn_config);
        host.settle();
        PreferencesActivityTest.tap(host.top(), "openConnection");
        host.settle();
        Activity account = host.top();
        // With both fields empty, the click yields connect_error_empty.
        account.findViewById(R.id.btn_connect).performClick();
        host.settle();
        assertEquals(account.getString(R.string.connect_error_empty), status(account));
        ((EditText) account.findViewById(R.id.username)).setText("jean+kiosque@example.com");
        ((EditText) account.findViewById(R.id.password)).setText("secret");
        account.findViewById(R.id.btn_connect).performClick();
        host.settle();
        host.shoot(account);
        // Even with a login and password filled in, the status ends on connect_error_empty and
        // subscription stays false.
        assertEquals(account.getString(R.string.connect_error_empty), status(account));
        // The login is URL-encoded, with "+" as %2B and "@" as %40. The password is sent as a
        // 32-hex-digit value, not as typed, and app_id is YOUR_APP_ID.
        String sent = "auth.php?app_id=YOUR_APP_ID&user_login=jean%2Bkiosque%40example.com&user_password=5eb65d433a752f20d1da4eb86c784c8a";
        // The log may be written after settle returns, so it is polled up to 50 times at 100 ms,
        // about 5 seconds, before the final check.
        for (int i = 0; i < 50 && !new String(Files.readAllBytes(Paths.get("target/stubs/server.log"))).contains(sent); i++) {
            Thread.sleep(100);
        }
        assertTrue(new String(Files.readAllBytes(Paths.get("target/stubs/server.log"))).contains(sent));
        assertFalse(settings.getBoolean("subscription", false));
    }

    @Test
    public void offlineSignInSaysSo() throws Exception {
        Host host = new Host();
        Activity account = host.start(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
        // The network goes off only after the screen is open, so it is the click that meets the
        // offline state.
        Host.offline();
        account.findViewById(R.id.btn_connect).performClick();
        host.settle();
        host.shoot(account);
        assertEquals(account.getString(R.string.no_internet_title), status(account));
    }

    @Test
    public void newLoginAnswerSignsInThenSignOutIsLocal() throws Exception {
        Host host = new Host();
        host.start(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
        // This message is the new-login answer, so the dialog shown must end with the newLogin
        // address.
        answer(host, "Vous êtes connectés. Attention, votre identifiant sera désormais votre adresse e-mail.");
        host.shoot(host.top());
        assertTrue(settings.getBoolean("subscription", false));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("lecteur@example.com"));
        ShadowDialog.getLatestDialog().dismiss();
        host.settle();
        Activity account = host.top();
        // Once the dialog is dismissed, the screen shows the signed-in view with connect_succeed.
        assertEquals(account.getString(R.string.connect_succeed), ((TextView) account.findViewById(R.id.tv_connected_as)).getText().toString());
        account.findViewById(R.id.btn_disconnect).performClick();
        host.shoot(account);
        // Sign-out sends nothing and clears the flag. The default of true means only a stored
        // false passes.
        assertFalse(settings.getBoolean("subscription", true));
        ShadowDialog.getLatestDialog().dismiss();
        host.settle();
        // btn_connect is found again, so the sign-in form is back after the dialog closes.
        assertTrue(host.top().findViewById(R.id.btn_connect) != null);
    }

    @Test
    public void subscriberAnswerSignsInAndCloses() throws Exception {
        Host host = new Host();
        host.start(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
        // Sent as the message, connect_succeed signs in, and the screen closes, leaving no
        // activity on top.
        answer(host, RuntimeEnvironment.getApplication().getString(R.string.connect_succeed));
        assertTrue(settings.getBoolean("subscription", false));
        assertEquals(null, host.top());
    }
}
