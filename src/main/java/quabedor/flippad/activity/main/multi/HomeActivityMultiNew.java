/*
 * Builds the home screen of a multi-category reader and swaps between two content fragments, one
 * chosen from the launching intent's code and the other from the navigation drawer. onCreate picks
 * the layout, resolves the category and code, wires the optional drawer, commits the first
 * fragment, and then runs the push-notification opt-in. The code_app field is shared across
 * methods: selectItem rewrites it, and the fragment bundle and the publication description intent
 * both carry it. Registration goes through registerNotifications, which starts the registration
 * service only after isGooglePlayInstalled confirms Play Services are usable.
 */
package quabedor.flippad.activity.main.multi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.util.ArrayList;

import quabedor.flippad.R;
import quabedor.flippad.activity.preferences.PreferencesActivity;
import quabedor.flippad.adapters.NavigationDrawerAdapter;
import quabedor.flippad.adapters.NavigationDrawerItem;
import quabedor.flippad.database.DatabaseHandler;
import quabedor.flippad.database.Publication;
import quabedor.flippad.rss.RssItem;
import quabedor.flippad.service.gcm.RegistrationIntentService;

public class HomeActivityMultiNew extends HomeActivityMulti {
    public static final String CATEGORY = "", CODE_APP = "";
    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mDrawerLinear;
    private CharSequence mTitle;
    private String[] navMenuTitles;
    private Context context;
    private DatabaseHandler dbh;
    private boolean sRunning;
    /**
     * String resource id used as the drawer toggle's open and close description; it is set only in
     * the type "3" branches of onCreate.
     */
    private int drawer_name;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    public static String PACKAGE_NAME;
    private static final String GCM_SENDER_URL = "GcmSenderUrl";
    private FragmentTransaction ft;
    public String category;
    /**
     * Category code that selects which fragment is shown. onCreate sets it from the intent and
     * selectItem replaces it whenever a drawer entry is picked.
     */
    private String code_app;
    /**
     * Fully qualified class names handed to Fragment.instantiate. Index 1 is used only for the
     * second category code, and index 0 covers every other case.
     */
    final String[] fragments = {"quabedor.flippad.activity.main.multi.fragments.PublicationsFragment", "quabedor.flippad.activity.main.multi.fragments.NewsFragmentTabs"};
    /**
     * Request code passed to the Play Services error dialog so that its result can be told apart
     * from other activity results.
     */
    private static final int ACTION_PLAY_SERVICES_DIALOG = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "1" layout holds the drawer views that the drawer block further down looks up by id,
        // so the layout choice and that block must keep the same flag value.
        if (getResources().getString(R.string.app_drawer).equals("1"))
            setContentView(R.layout.activity_home_multi_new_drawer);
        else if (getResources().getString(R.string.app_drawer).equals("2"))
            setContentView(R.layout.activity_home_multi_new);

        context = getApplicationContext();
        PACKAGE_NAME = context.getPackageName();

        // Type "2" takes the category straight from the intent. Type "3" maps the intent's code to
        // a tab name: a code equal to cat_second_code sets drawer_name and category to the second
        // tab, and a code that matches neither code leaves both unset.
        if (getResources().getString(R.string.app_type).equals("2")) {
            category = getIntent().getStringExtra(CATEGORY);
            drawer_name = R.string.app_name;
        } else if (getResources().getString(R.string.app_type).equals("3")) {
            code_app = getIntent().getStringExtra(CODE_APP);
            if (getResources().getString(R.string.cat_first_code).equals(code_app)) {
                drawer_name = R.string.cat_first_tab;
                category = getResources().getString(R.string.cat_first_tab);
            } else if (getResources().getString(R.string.cat_second_code).equals(code_app)) {
                drawer_name = R.string.cat_second_tab;
                category = getResources().getString(R.string.cat_second_tab);
            }
        }

        // Normalising both fields lets onBackPressed call category.equals and lets the later code
        // comparisons run without null checks.
        category = (category == null) ? "" : category;
        code_app = (code_app == null) ? "" : code_app;

        mTitle = getResources().getString(R.string.app_name);
        sRunning = false;
        dbh = new DatabaseHandler(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The toolbar's own title is hidden. The drawer callbacks still set the action bar
            // title, but it is not drawn while this flag is off.
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            if (getResources().getString(R.string.app_drawer).equals("1"))
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            else if (getResources().getString(R.string.app_drawer).equals("2"))
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        //DRAWER
        if (getResources().getString(R.string.app_drawer).equals("1")) {
            // These views and navMenuTitles are assigned only in drawer mode. This is safe only
            // because selectItem is reached solely through this drawer list's click listener.
            navMenuTitles = getResources().getStringArray(R.array.data_menu_title);
            TypedArray navMenuIcons = getResources().obtainTypedArray(R.array.data_menu_icon);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerLinear = (RelativeLayout) findViewById(R.id.left_drawer);
            mDrawerList = (ListView) findViewById(R.id.left_drawer_list);

            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                    toolbar, R.string.app_name, R.string.drawer_close);

            // setDrawerListener keeps a single listener, so the toggle registered further down
            // replaces this one once both have run.
            mDrawerLayout.setDrawerListener(toggle);
            toggle.syncState();

            // Exactly two entries are built, at positions 0 and 1, and these match the two cases
            // handled in selectItem.
            ArrayList<NavigationDrawerItem> navDrawerItems = new ArrayList<>();
            navDrawerItems.add(new NavigationDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(
                    0, 0), false, null));
            navDrawerItems.add(new NavigationDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(
                    1, 0), false, null));
            // The TypedArray is recycled as soon as the two icon ids have been read, because it
            // must not be used after recycle.
            navMenuIcons.recycle();

            mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
            NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(getApplicationContext(),
                    navDrawerItems);
            mDrawerList.setAdapter(adapter);

            //GESTION DRAWER
            ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                    toolbar, drawer_name, drawer_name) {
                // Open and close both restore the app-name title and call invalidateOptionsMenu,
                // which re-runs onPrepareOptionsMenu.
                @Override
                public void onDrawerClosed(View view) {
                    getSupportActionBar().setTitle(mTitle);
                    invalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    getSupportActionBar().setTitle(mTitle);
                    invalidateOptionsMenu();
                }
            };

            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }

        // The starting fragment gets a bundle carrying code_app. For example, a code equal to
        // cat_second_code loads the second class in fragments, while an empty or unmatched code
        // falls through to the first.
        ft = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("code_app", code_app);

        if (getResources().getString(R.string.cat_first_code).equals(code_app))
            ft.replace(R.id.frame_content, Fragment.instantiate(HomeActivityMultiNew.this,
                    fragments[0], bundle));
        else if (getResources().getString(R.string.cat_second_code).equals(code_app))
            ft.replace(R.id.frame_content, Fragment.instantiate(HomeActivityMultiNew.this,
                    fragments[1], bundle));
        else
            ft.replace(R.id.frame_content, Fragment.instantiate(HomeActivityMultiNew.this,
                    fragments[0], bundle));

        ft.commit();

        //DEBUT PUSH NOTIFICATION
        if (getResources().getString(R.string.gcm_active).equals("1")) {
            // Passing false means the XML defaults are written only if they have never been
            // applied, so the user's stored choices are not overwritten.
            PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
            settings = PreferenceManager.getDefaultSharedPreferences(this);
            boolean first_start = settings.getBoolean("firstStart", true);
            boolean active_notifications = settings.getBoolean("activeNotifications", false);
            boolean sent_token = settings.getBoolean("sentTokenToServer", false);
            Log.d("PUSH PUSH", "active_notifications = " + active_notifications + " et sent_token = " + sent_token);

            // firstStart is cleared before the dialog is shown, so the prompt appears at most once
            // even if the user dismisses it without answering.
            if (first_start) {
                settings.edit().putBoolean("firstStart", false).apply();

                AlertDialog.Builder dialog_alert = new AlertDialog.Builder(this);
                dialog_alert.setTitle(R.string.dialog_receive_push_title);
                dialog_alert.setMessage(R.string.dialog_receive_push_description);
                dialog_alert.setPositiveButton(R.string.dialog_receive_push_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting registers right away; this dialog handler does not store
                        // activeNotifications as true.
                        registerNotifications();
                    }
                });

                dialog_alert.setNegativeButton(R.string.dialog_receive_push_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining stores false, so the check below will not trigger registration
                        // on later launches.
                        settings.edit().putBoolean("activeNotifications", false).apply();
                    }
                });

                AlertDialog alert = dialog_alert.create();
                alert.show();
            }

            // This check uses the values read before the dialog, so on a first start it relies on
            // the stored defaults rather than the user's answer. Afterwards, it retries
            // registration on each creation until the token is marked as sent.
            if (active_notifications && !sent_token)
                registerNotifications();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // The connection menu is always inflated. A second menu is then added to match the
        // configured app_color, and a colour value other than the three listed adds nothing.
        inflater.inflate(R.menu.actionbar_main_connection, menu);

        if (getString(R.string.app_color).equals("white"))
            inflater.inflate(R.menu.menu_home_white, menu);
        else if (getString(R.string.app_color).equals("black"))
            inflater.inflate(R.menu.menu_home_black, menu);
        else if (getString(R.string.app_color).equals("grey"))
            inflater.inflate(R.menu.menu_home_grey, menu);

        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The btn_config entry is looked up in the menus inflated above, and it is shown and
        // enabled only when app_account is "1".
        MenuItem settings = menu.findItem(R.id.btn_config);

        if (getResources().getString(R.string.app_account).equals("1"))
            settings.setEnabled(true).setVisible(true);
        else
            settings.setEnabled(false).setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btn_share:
                // Shares the configured link as plain text through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.share_link));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_app)));
                break;
            case R.id.btn_config:
                startActivity(new Intent(HomeActivityMultiNew.this, PreferencesActivity.class));
                break;
        }

        // Every item, including the two handled here, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An empty category means this is the top-level screen, so back asks for confirmation
        // before finishing.
        if (category.equals("")) {
            new AlertDialog.Builder(this).setTitle(R.string.quit_title)
                    .setMessage(R.string.quit_desc)
                    .setNegativeButton(R.string.quit_no, null)
                    .setPositiveButton(R.string.quit_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    finish();
                                }
                            }).create().show();
        } else {
            // Otherwise the activity restarts itself with the category extra cleared and finishes
            // the current instance, so back returns to the top-level screen.
            Intent intent = new Intent(context, HomeActivityMultiNew.class);
            intent.putExtra(CATEGORY, "");
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("DEBUG onResume", "sRunning " + sRunning);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("DEBUG onPause", "sRunning " + sRunning);
    }

    @Override
    protected void onStop() {
        Log.w("TAG", "App stopped");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.w("TAG", "App destroyed");
        super.onDestroy();
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Marks the picked entry, sets its title, and closes the drawer. It then records the matching
     * code and replaces the content fragment with a bundle carrying that code.
     * invalidateOptionsMenu is called after the commit so that the menu is rebuilt for the new
     * selection.
     */
    private void selectItem(int position) {
        mDrawerList.setItemChecked(position, true);
        setTitle(navMenuTitles[position]);
        mDrawerLayout.closeDrawer(mDrawerLinear);

        Bundle bundle = new Bundle();
        Log.d("POSITION", "" + position);

        switch (position) {
            case 0:
                bundle.putString("code_app", getResources().getString(R.string.cat_first_code));
                code_app = getResources().getString(R.string.cat_first_code);
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame_content, Fragment.instantiate(HomeActivityMultiNew.this, fragments[0], bundle));
                ft.commit();
                invalidateOptionsMenu();
                break;
            case 1:
                ft = getSupportFragmentManager().beginTransaction();
                code_app = getResources().getString(R.string.cat_second_code);
                bundle.putString("code_app", getResources().getString(R.string.cat_second_code));
                ft.replace(R.id.frame_content, Fragment.instantiate(HomeActivityMultiNew.this, fragments[1], bundle));
                ft.commit();
                invalidateOptionsMenu();
                break;
        }
    }

    /**
     * The current code_app travels with the publication, so the description screen knows which
     * category it came from.
     */
    public void animateDialogDescription(Publication pub) {
        Intent i = new Intent(this, PublicationDescription.class);
        i.putExtra("publication", pub);
        i.putExtra(PublicationDescription.CODE_APP, code_app);
        startActivity(i);
    }

    /**
     * Opens the detail screen for a single feed item, passing the item as an extra.
     */
    public void animateNewsDescription(RssItem rssItem) {
        Intent intent = new Intent(this, NewsDescription.class);
        intent.putExtra(NewsDescription.NEWS, rssItem);
        startActivity(intent);
    }

    /**
     * Shows the disconnection message and logs whether the database still reports a connection for
     * the current code.
     */
    private void deconnectionDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(HomeActivityMultiNew.this);
        adb.setMessage(R.string.deconnect_succeed).setTitle(R.string.deconnect_button);
        AlertDialog dialog = adb.create();
        dialog.show();

        if (dbh.isConnected(code_app)) Log.d("CONNECTE", "YES");
        else Log.d("CONNECTE", "NO");
    }

    //DEBUT PUSH NOTIFICATIONS
    private void registerNotifications() {
        // The server URL is built from the base URL, the download folder name and a token path.
        // gcm_test_url "1" selects the "token/and/" path and "2" the "token/dev/and/" path.
        String url = "";

        if (getString(R.string.gcm_test_url).equals("1"))
            url = getString(R.string.gcm_server_url) + File.separator + getString(R.string.dl_foldername) + File.separator + "token/and/";
        else if (getString(R.string.gcm_test_url).equals("2"))
            url = getString(R.string.gcm_server_url) + File.separator + getString(R.string.dl_foldername) + File.separator + "token/dev/and/";

        // The resolved URL is handed to the registration service under the GCM_SENDER_URL key.
        if (isGooglePlayInstalled()) {
            Log.d("PUSH PUSH", "isGooglePlayInstalled");
            Intent gcmRegistrationIntent = new Intent(this, RegistrationIntentService.class);
            gcmRegistrationIntent.putExtra(GCM_SENDER_URL, url);
            startService(gcmRegistrationIntent);
        }
    }

    /**
     * Returns true only when Play Services report SUCCESS. A recoverable error shows the
     * platform's fix-it dialog, and an unrecoverable one logs the problem and finishes this
     * activity. Both failure cases return false, so no registration is started.
     */
    private boolean isGooglePlayInstalled() {
        int checkGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(checkGooglePlayServices)) {
                GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices, this, ACTION_PLAY_SERVICES_DIALOG).show();
            } else {
                Log.i("PUSH PUSH", "Google Play Services n'est pas installé.");
                finish();
            }
            return false;
        }
        return true;
    }
    //FIN PUSH NOTIFICATIONS
}
