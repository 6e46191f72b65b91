/*
 * Registers the receiver for PlistService's NOTIFICATION broadcast first, then starts the service
 * with the two catalog URLs, a download folder under the app's files directory and the two file
 * names. The activity stays on screen until that broadcast arrives. The receiver reads the MESSAGE
 * extra and either shows it or opens the home and finishes. Registration in onCreate and removal
 * in onDestroy must stay paired.
 */
package quabedor.flippad.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;

import quabedor.flippad.R;
import quabedor.flippad.activity.main.mono.HomeActivityMono;
import quabedor.flippad.activity.main.multi.ChoiceActivity;
import quabedor.flippad.activity.main.multi.HomeActivityMultiBottomBar;
import quabedor.flippad.activity.main.multi.HomeActivityMultiNew;
import quabedor.flippad.activity.main.multi.HomeActivityMultiTabs;
import quabedor.flippad.service.PlistService;

/**
 * The start: PlistService fetches the catalog, and its broadcast opens the home that app_type
 * (and app_drawer) choose. Without any stored catalog it says so and opens nothing.
 */
public class SplashActivity extends Activity {

    public static final String PACKAGE_NAME = "quabedor.flippad";

    /**
     * Shows the not-found text; it is set in onCreate before the receiver is registered, so
     * onReceive always finds it.
     */
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        message = (TextView) findViewById(R.id.splash_message);
        // Registering before startService means a broadcast the service sends quickly is not
        // missed; RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter(PlistService.NOTIFICATION), ContextCompat.RECEIVER_NOT_EXPORTED);

        Intent intent = new Intent(this, PlistService.class);
        intent.putExtra(PlistService.URL_PUBLICATION_PLIST, getString(R.string.url_plist_publication));
        intent.putExtra(PlistService.URL_URI_PLIST, getString(R.string.url_plist_uri));
        // The folder is <files dir>/<dl_foldername>, and the two names below are the files the
        // service is told to use inside it.
        intent.putExtra(PlistService.FOLDERPATH, getFilesDir() + File.separator + getString(R.string.dl_foldername));
        intent.putExtra(PlistService.FILENAME_PUBLICATION, "publications.plist");
        intent.putExtra(PlistService.FILENAME_URI, "uri.plist");
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        // Without this the finished activity would keep its receiver registered and could still
        // get broadcasts.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * app_type "1" is the mono home, "2" the drawer home, "3" the choice of two categories, and
     * "4" the tabs home with app_drawer "3", otherwise the bottom-bar home.
     */
    public static Class<?> homeClass(Resources res) {
        // Any value outside "1" to "3", not only "4", lands in default; for example "5" with
        // app_drawer "2" gives the bottom-bar home, and "4" with app_drawer "3" gives the tabs
        // home.
        switch (res.getString(R.string.app_type)) {
            case "1":
                return HomeActivityMono.class;
            case "2":
                return HomeActivityMultiNew.class;
            case "3":
                return ChoiceActivity.class;
            default:
                return res.getString(R.string.app_drawer).equals("3") ? HomeActivityMultiTabs.class : HomeActivityMultiBottomBar.class;
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra(PlistService.MESSAGE);
            // The resource string is the receiver of equals, so a missing MESSAGE extra (null) is
            // not a match and goes on to open the home.
            if (getString(R.string.plist_not_found).equals(result)) {
                message.setText(result);
            } else {
                startActivity(new Intent(SplashActivity.this, homeClass(getResources())));
                // Finishing removes the splash, so back from the home does not return to it.
                finish();
            }
        }
    };
}
