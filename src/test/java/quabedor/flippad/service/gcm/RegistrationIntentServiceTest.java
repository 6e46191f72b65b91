/*
 * Covers the push-notification question asked when the home first launches. installPlayServices
 * registers the Play services and Play Store packages in the package manager. It must run before
 * launch so the app finds them when Yes is answered. After Yes, the tests check the
 * sentTokenToServer preference and the tokens file. Without those packages, Yes leaves the flag
 * false and a second dialog shows. Answering No and later enabling activeNotifications makes the
 * next launch send the token without asking again.
 */
package quabedor.flippad.service.gcm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.preference.PreferenceManager;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.activity.preferences.PreferencesActivityTest;

/** The first start asks for push notifications; Yes sends the token to the publisher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistrationIntentServiceTest {

    /** The device has Play services and the Play Store, signed with the key the library trusts. */
    private static void installPlayServices() throws Exception {
        // Reads by reflection the first element of a private static array in the Play services
        // library.
        Field known = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        known.setAccessible(true);
        Object cert = ((Object[]) known.get(null))[0];
        // The method invoked on that element yields the bytes used below as both packages'
        // signature.
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        // Both packages are installed, each with the same signature and version.
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // The version is set to the library's own GOOGLE_PLAY_SERVICES_VERSION_CODE so that
            // the installed package meets its version requirement.
            info.versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {new Signature((byte[]) bytes.invoke(cert))};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void firstStartYesSendsTheTokenToThePublisher() throws Exception {
        Host host = new Host();
        // Installed before launch, so the answer to the question finds Play services present.
        installPlayServices();
        host.launch();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertTrue(settings.getBoolean("sentTokenToServer", false));
        // FirebaseMessaging keeps one instance and one token for the process, so this equals the
        // token the app sent.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // Each line of the tokens file is expected to hold "demo prod" followed by the token.
        assertTrue(new String(Files.readAllBytes(Paths.get("target/stubs/tokens.txt"))).contains("demo prod " + token));
    }

    @Test
    public void withoutPlayServicesYesSendsNothing() throws Exception {
        Host host = new Host();
        host.launch();
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        host.shoot(host.top());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.top()).getBoolean("sentTokenToServer", false));
        // After Yes without Play services, the latest dialog is a different one and it is showing.
        assertTrue(ShadowAlertDialog.getLatestDialog() != question && ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noThenSwitchedOnInSettingsRegistersAtTheNextStart() throws Exception {
        Host host = new Host();
        installPlayServices();
        host.launch();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertFalse(settings.getBoolean("sentTokenToServer", false));
        shadowOf(host.top()).clickMenuItem(R.id.btn_config);
        host.settle();
        // Taps the notifications switch in the settings opened from the menu.
        PreferencesActivityTest.tap(host.top(), "activeNotifications");
        host.shoot(host.top());
        assertTrue(settings.getBoolean("activeNotifications", false));
        // Clears the recorded dialogs so the check below sees only what the second launch shows.
        ShadowAlertDialog.reset();
        host.launch();
        // The question is not asked again, yet the second launch sends the token because the
        // setting is on.
        assertFalse(ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        assertTrue(settings.getBoolean("sentTokenToServer", false));
    }
}
