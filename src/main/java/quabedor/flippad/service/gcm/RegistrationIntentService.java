/*
 * Runs on the IntentService's worker thread. It waits for the Firebase messaging token, POSTs it
 * as the form body token=<value> to the URL in the GcmSenderUrl extra, and records in the default
 * shared preferences whether the server answered 200. Any exception along the way records false
 * instead.
 */
package quabedor.flippad.service.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Gets this device's push token and sends it to the URL the home built (gcm_server_url/folder/
 * token/and/), then stores sentTokenToServer so that later starts do not send it again.
 */
public class RegistrationIntentService extends IntentService {

    private static final String GCM_SENDER_URL = "GcmSenderUrl";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Tasks.await blocks until the token task completes and may not be called on the main
            // thread; onHandleIntent runs off it.
            String token = Tasks.await(FirebaseMessaging.getInstance().getToken());
            HttpURLConnection connection = (HttpURLConnection) new URL(intent.getStringExtra(GCM_SENDER_URL)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            // URL-encoding keeps any reserved characters in the token from breaking the form body.
            out.write(("token=" + URLEncoder.encode(token, "UTF-8")).getBytes("UTF-8"));
            out.close();
            // Only exactly 200 counts as sent; another success code such as 201 stores false.
            boolean sent = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("sentTokenToServer", sent).apply();
        } catch (Exception e) {
            Log.d("PUSH PUSH", "token not sent: " + e);
            // The flag is overwritten on every failure, so a true from an earlier run never
            // survives a failed one.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("sentTokenToServer", false).apply();
        }
    }
}
