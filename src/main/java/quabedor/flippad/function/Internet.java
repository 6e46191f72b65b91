package quabedor.flippad.function;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import quabedor.flippad.R;

/**
 * Network state, and the toast shown when a job needs the network and there is none.
 */
public class Internet {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void noInternetToast(Context context) {
        Toast.makeText(context, R.string.no_internet_title, Toast.LENGTH_SHORT).show();
    }
}
