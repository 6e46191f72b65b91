package quabedor.flippad;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import quabedor.flippad.activity.main.connection.AccountActivity;
import quabedor.flippad.activity.main.multi.HomeActivityMultiNew;
import quabedor.flippad.activity.main.multi.PublicationDescription;
import quabedor.flippad.database.DatabaseHandler;

/**
 * The application: sets up what every screen expects before the first one starts, the shared
 * ImageLoader and the shared DatabaseHandler instance.
 */
public class Flippad extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        DatabaseHandler.initializeInstance(new DatabaseHandler(this), this);
        // The services' broadcast actions are read from these when each service class loads,
        // which may come before the screen that sets them.
        PublicationDescription.PACKAGE_NAME = getPackageName();
        HomeActivityMultiNew.PACKAGE_NAME = getPackageName();
        AccountActivity.PACKAGE_NAME = getPackageName();
    }
}
