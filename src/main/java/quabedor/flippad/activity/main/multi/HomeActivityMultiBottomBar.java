/*
 * Hosts the app's home screen, with four content fragments switched by a bottom navigation bar,
 * plus a toolbar menu and an optional push-notification opt-in. onCreate inflates the layout, adds
 * the kiosk fragment and builds the bar. When the gcm_active resource is "1", it also runs the
 * first-launch consent dialog and token registration. Each tab choice goes through onTabSelected,
 * which swaps the fragment in R.id.fragment_container and records the position in
 * selectedPosition. onResume reads that position to restore the tab. The back key either asks to
 * quit or restarts this activity with an empty category value.
 */
package quabedor.flippad.activity.main.multi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;

import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.fragments.InstagramFragment;
import quabedor.flippad.activity.main.multi.fragments.MyDownloadsPublicationsFragment;
import quabedor.flippad.activity.main.multi.fragments.NewsFragmentTabs;
import quabedor.flippad.activity.main.multi.fragments.PublicationsFragmentTabs;
import quabedor.flippad.activity.preferences.PreferencesActivity;
import quabedor.flippad.database.DatabaseHandler;
import quabedor.flippad.database.Publication;
import quabedor.flippad.rss.RssItem;
import quabedor.flippad.service.gcm.RegistrationIntentService;

public class HomeActivityMultiBottomBar extends HomeActivityMulti implements  BottomNavigationBar.OnTabSelectedListener {

    /**
     * Request code handed to the Play services error dialog in isGooglePlayInstalled.
     */
    private static final int ACTION_PLAY_SERVICES_DIALOG = 100;
    /**
     * Extra key under which registerNotifications passes the token URL to
     * RegistrationIntentService.
     */
    private static final String GCM_SENDER_URL = "GcmSenderUrl";

    private Context context;

    /**
     * Created in initBottomBar, so it is null until onCreate has called that method; onResume
     * relies on it being set.
     */
    BottomNavigationBar bottomNavigationBar;
    /**
     * Replaced by a fresh transaction on every onTabSelected call; it is not reused between calls.
     */
    FragmentTransaction transaction;

    private DatabaseHandler dbh ;

    private int lastSelectedPosition = -1;
    /**
     * Index of the last tab passed to onTabSelected, from 0 to 3, or -1 before any tab has been
     * chosen; onResume branches on this value.
     */
    private int selectedPosition = -1;

    private boolean sRunning;
    /**
     * Static, so it is set each time onCreate runs and is readable from other classes without an
     * activity instance.
     */
    public static String PACKAGE_NAME;

    /**
     * Assigned only inside the gcm_active branch of onCreate; the negative-button listener of the
     * consent dialog writes through it.
     */
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;


    public static final String CODE_APP         = "";
    public static final String CATEGORY         = "";

    private String code_app;
    /**
     * Public and not final; onBackPressed uses an empty value to decide between the quit dialog
     * and a restart.
     */
    public String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_multi_bottomnavigation);

        context = getApplicationContext();
        PACKAGE_NAME = getApplicationContext().getPackageName();

        // Null values are replaced with empty strings so the later equals check in onBackPressed
        // and the code_app extras never see null.
        if (category == null) category = "";

        if (code_app == null) code_app = "";

        sRunning = false;
        dbh = new DatabaseHandler(getApplicationContext());

        // fragment initial : le kiosque
        PublicationsFragmentTabs tab1 = new PublicationsFragmentTabs();
        // The launching intent's extras are forwarded unchanged to the kiosk fragment;
        // onTabSelected repeats this for tab 0.
        Bundle extras = getIntent().getExtras();
        tab1.setArguments(extras);

        // After recreation the fragment manager restores its own fragments, so the kiosk is added
        // only on a fresh start to avoid stacking two copies in the container.
        if (savedInstanceState == null) {

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, tab1)
                    .commit();
        }

        // Must run after setContentView, because it looks up the bar view in the inflated layout.
        initBottomBar();

        // TOOLBAR
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // on applique la toolbar comme action bar et on retire le titre
        if (toolbar != null) {
            // getSupportActionBar is only non-null after this call, which is why the display flags
            // are set inside the same null check.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        new Bundle().putString("code_app", code_app);

        // GCM register
        if (getResources().getString(R.string.gcm_active).equals("1")) {
            // initialisation GCM
            PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

            // récupérer shared prefs!
            this.settings   = PreferenceManager.getDefaultSharedPreferences(this);
            // The three flags are read once, before the dialog can change them, so the check below
            // uses the values from before this launch. On a first launch activeNotifications is
            // still false, so registration happens only through the dialog's Yes button.
            boolean first_start     = settings.getBoolean("firstStart", true);
            boolean active_notifs   = settings.getBoolean("activeNotifications", false);
            boolean sent_token      = settings.getBoolean("sentTokenToServer", false);

            Log.d("PUSH PUSH", "active_notifications = " + active_notifs + " et sent_token = " + sent_token );

            // si premier lancement
            if (first_start) {
                // enregistrer FALSE !
                settings.edit().putBoolean("firstStart", false).apply();

                // firstStart has already been stored as false, so this dialog appears on one
                // launch only, even if the user dismisses it without answering.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // set title
                alertDialogBuilder.setTitle( R.string.dialog_receive_push_title );

                // set dialog message
                alertDialogBuilder
                        .setMessage( R.string.dialog_receive_push_description )
                        .setPositiveButton( R.string.dialog_receive_push_yes, new DialogInterface.OnClickListener() {
                            // Accepting starts registration immediately; it does not wait for the
                            // next launch.
                            public void onClick(DialogInterface dialog, int id) {
                                registerNotifications();
                            }
                        })
                        .setNegativeButton( R.string.dialog_receive_push_no,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // notifications refusées
                                settings.edit().putBoolean("activeNotifications", false).apply();

                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show that stuff
                alertDialog.show();
            }

            // s'il a dit OUI lors du premier lancement ou depuis les prefs
            if (active_notifs && !sent_token) {
                // on register
                registerNotifications();
            }

        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // action bar à droite
        MenuInflater inflater = getMenuInflater();
        // The connection menu is always inflated first, and at most one colour-specific home menu
        // is appended. An app_color value other than white, black or grey adds none.
        inflater.inflate(R.menu.actionbar_main_connection, menu);

        if (getString(R.string.app_color).equals("white")) {
            inflater.inflate(R.menu.menu_home_white, menu);
        } else
        if (getString(R.string.app_color).equals("black")) {
            inflater.inflate(R.menu.menu_home_black, menu);
        } else
        if (getString(R.string.app_color).equals("grey")) {
            inflater.inflate(R.menu.menu_home_grey, menu);
        }

        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // btn_config must exist in one of the menus inflated in onCreateOptionsMenu, since item is
        // dereferenced without a null check.
        MenuItem item = menu.findItem(R.id.btn_config);
        // The settings button is shown and enabled only when the app_account resource is "1"; any
        // other value hides and disables it.
        if (getResources().getString(R.string.app_account).equals("1")) {
            item.setEnabled(true).setVisible(true);
        } else {
            item.setEnabled(false).setVisible(false);
        }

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

            // about
            case R.id.btn_about:

                // Inflated with a null parent because the AlertDialog supplies the container
                // through setView below.
                View viewinfos = getLayoutInflater().inflate(R.layout.dialog_infos, null);
                ImageView infosLogo = (ImageView) viewinfos.findViewById(R.id.infos_logo);
                TextView infosFlippadTitle     = (TextView) viewinfos.findViewById(R.id.infos_flippad_title);
                TextView infosFlippadClient    = (TextView) viewinfos.findViewById(R.id.infos_flippad_client);
                infosFlippadClient.setText(Html.fromHtml(getResources().getString(R.string.infos_flippad_client)));
                TextView infosFlippadCredits   = (TextView) viewinfos.findViewById(R.id.infos_flippad_credits);
                infosFlippadCredits.setText(Html.fromHtml(getResources().getString(R.string.infos_flippad_credits)));

                // gestion du logo OU du titre
                if (infosLogo.getDrawable() == null) {
                    infosLogo.setVisibility(View.GONE);
                } else {
                    infosFlippadTitle.setVisibility(View.GONE);
                }

                // The Holo light dialog theme is applied through a ContextThemeWrapper, so only
                // this dialog is styled and the activity's own theme is left alone.
                AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(
                    this,
                    android.R.style.Theme_Holo_Light_Dialog))
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(R.mipmap.ic_launcher)
                    .setView(viewinfos)
                    .setCancelable(true)
                    .create();

                // then show
                alert.show();


            break;

            // paramètres
            case R.id.btn_config:
                Intent preferencesintent = new Intent(this, PreferencesActivity.class);
                startActivity(preferencesintent);
            break;

            // partager
            case R.id.btn_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.share_link));
                sendIntent.setType("text/plain");
                // createChooser makes the system show the app picker each time instead of reusing
                // a default share target.
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_app)));
            break;

            default:
            break;
        }

        // Handled items also fall through to the superclass, so its return value is what the
        // framework receives.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With an empty category the user must confirm before the activity finishes. Otherwise it
        // starts a new instance of itself with an empty value under the CATEGORY key and closes
        // the current one. Back is never delegated to super, so tab entries on the fragment back
        // stack are not popped by this key.
        if (category.equals("")) {
            AlertDialog alertQuit = new AlertDialog.Builder(this)
                .setTitle(R.string.quit_title)
                .setMessage(R.string.quit_desc)
                .setNegativeButton(R.string.quit_no, null)
                .setPositiveButton(R.string.quit_yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                }).create();

            alertQuit.show();
        } else {

            // Uses the application context stored in onCreate as the intent's context.
            Intent intent = new Intent(context, HomeActivityMultiBottomBar.class);
            intent.putExtra(CATEGORY, "");
            startActivity(intent);
            finish();

        }
    }


    @Override
    protected void onResume() {

        super.onResume();
        DatabaseHandler.getInstance(context);
        Log.d("DEBUG onResume", "sRunning " + sRunning);
        Log.d("DEBUG lastSelectedPos", "lastSelectedPosition " + lastSelectedPosition + " et selectedPosition " + selectedPosition);

        // On the first resume selectedPosition is still -1, so tab 0 is rebuilt through
        // onTabSelected, replacing the kiosk fragment added in onCreate with a new one that gets
        // the same intent arguments. Later resumes select the remembered tab on the bar instead.
        if (selectedPosition != -1) { bottomNavigationBar.selectTab(selectedPosition); }
        else { onTabSelected(0); }
    }

    @Override
    protected void onPause() {

        super.onPause();
        Log.d("DEBUG onPause", "sRunning " + sRunning);
        Log.d("DEBUG onPause", "lastSelectedPosition " + lastSelectedPosition + " et selectedPosition " + selectedPosition);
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

    /**
     * Builds the registration URL from the server URL, the download folder name and a fixed path
     * suffix. For gcm_test_url "1" it is server/folder/token/and/, and for "2" it is
     * server/folder/token/dev/and/. Any other value leaves urlapp empty, yet it is still sent to
     * the service when Play services are present.
     */
    private void registerNotifications() {
        String urlapp= "";

        if (getString(R.string.gcm_test_url).equals("1")) {
            // File.separator serves as the URL path separator here; on Android it is "/".
            urlapp  =  getString(R.string.gcm_server_url) + File.separator + getString(R.string.dl_foldername) + File.separator + "token/and/";
        } else if (getString(R.string.gcm_test_url).equals("2")) {
            urlapp  = getString(R.string.gcm_server_url)  + File.separator + getString(R.string.dl_foldername) + File.separator + "token/dev/and/";
        }

        // check si Google Play installé
        if (isGooglePlayInstalled()) {

            Log.d("PUSH PUSH", "isGooglePlayInstalled");
            Intent intent = new Intent(HomeActivityMultiBottomBar.this, RegistrationIntentService.class);
            intent.putExtra(GCM_SENDER_URL, urlapp);
            startService(intent);
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other state returns false, and when the
     * library reports it as user-resolvable, its install or update dialog is shown first.
     */
    private boolean isGooglePlayInstalled() {
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        int state = instance.isGooglePlayServicesAvailable(HomeActivityMultiBottomBar.this);
        if (state != ConnectionResult.SUCCESS) {
            // show dialog for user if Google Play is not installed or needs update
            if (instance.isUserResolvableError(state)) {
                // Show dialog to install Google Play (for example)
                Dialog resultDialog = instance.getErrorDialog(HomeActivityMultiBottomBar.this, state, ACTION_PLAY_SERVICES_DIALOG);
                resultDialog.show();
            }
            // can't use GCM
            return false;
        } else {
            return true;
        }
    }


    /**
     * Opens PublicationDescription with the chosen publication and this activity's code_app value
     * as extras; the Publication must be storable in an intent extra.
     */
    public void animateDialogDescription(Publication publication) {
        Intent intent = new Intent(HomeActivityMultiBottomBar.this, PublicationDescription.class);
        intent.putExtra("publication", publication);
        intent.putExtra(PublicationDescription.CODE_APP, code_app);
        startActivity(intent);
    }

    /**
     * Starts NewsDescription with the RSS item under the NEWS key.
     */
    public void animateNewsDescription(RssItem rssItem) {
        // construire l'intent
        Intent intent = new Intent(HomeActivityMultiBottomBar.this, NewsDescription.class);
        intent.putExtra(NewsDescription.NEWS, rssItem);
        startActivity(intent);
    }

    /**
     * Uses the same target activity and extra as animateNewsDescription.
     */
    public void animateVideoDescription(RssItem rssItem) {
        // construire l'intent
        Intent intent = new Intent(HomeActivityMultiBottomBar.this, NewsDescription.class);
        intent.putExtra(NewsDescription.NEWS, rssItem);
        startActivity(intent);
    }

    /**
     * Each call builds a new fragment instead of reusing the old one, so a tab's state is not kept
     * when switching. Position 0 again forwards the intent extras to the kiosk.
     */
    @Override
    public void onTabSelected(int position) {

        transaction = getSupportFragmentManager().beginTransaction();

        Log.d("TAB SELECTED", "position : " + position);
        selectedPosition = position;

        // Positions match the order of items added in initBottomBar (0 kiosk, 1 downloads, 2
        // Instagram, 3 news). Any other value replaces nothing but still records selectedPosition
        // and commits a back-stack entry.
        switch (position) {
            case 0:
                PublicationsFragmentTabs tab1= new PublicationsFragmentTabs();
                tab1.setArguments(getIntent().getExtras());
                transaction.replace(R.id.fragment_container, tab1);
                break;
            case 1:
                MyDownloadsPublicationsFragment tab2= new MyDownloadsPublicationsFragment();
                transaction.replace(R.id.fragment_container, tab2);
                break;
            case 2:
                InstagramFragment tab3 = new InstagramFragment();
                transaction.replace(R.id.fragment_container, tab3);
                break;
            case 3:
                NewsFragmentTabs tab4= new NewsFragmentTabs();
                transaction.replace(R.id.fragment_container, tab4);
                break;
        } transaction.addToBackStack(null);
        // commit is asynchronous, so the new fragment is attached on a later pass of the main
        // thread rather than before this method returns.
        transaction.commit();
    }

    @Override
    public void onTabUnselected(int position) {
        Log.d("TAB UNSELECTED", "position : " + position);
    }

    @Override
    public void onTabReselected(int position) {
        Log.d("TAB RESELECTED", "position : " + position);
    }

    /**
     * SHIFTING mode with a STATIC background keeps one background colour while the active item
     * widens. Auto-hide is off, so the bar stays visible while content scrolls.
     */
    public void initBottomBar() {
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_SHIFTING);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        bottomNavigationBar.setAutoHideEnabled(false);
        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.drawable.ic_action_kiosque, "Kiosque")
                                .setActiveColorResource(R.color.fond_activityhomemulti_tabs_icons_active)
                                .setInActiveColorResource(R.color.fond_activityhomemulti_tabs_icons_inactive)
                )
                .addItem(new BottomNavigationItem(R.drawable.ic_action_downloads, "Mon Veggie")
                                .setActiveColorResource(R.color.fond_activityhomemulti_tabs_icons_active)
                                .setInActiveColorResource(R.color.fond_activityhomemulti_tabs_icons_inactive)
                )
                .addItem(new BottomNavigationItem(R.drawable.ic_action_instagram, "Inspirations")
                                .setActiveColorResource(R.color.fond_activityhomemulti_tabs_icons_active)
                                .setInActiveColorResource(R.color.fond_activityhomemulti_tabs_icons_inactive)
                )
                .addItem(new BottomNavigationItem(R.drawable.ic_action_news, "Actu")
                                .setActiveColorResource(R.color.fond_activityhomemulti_tabs_icons_active)
                                .setInActiveColorResource(R.color.fond_activityhomemulti_tabs_icons_inactive)
                )
                .initialise();
        // The listener is attached after initialise, so building the items does not itself call
        // onTabSelected; the first fragment switch comes from onResume.
        bottomNavigationBar.setTabSelectedListener(this);
    }

}
