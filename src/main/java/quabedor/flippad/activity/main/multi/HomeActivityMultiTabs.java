/*
 * Builds the home screen as five tabs in a TabLayout linked to a ViewPager whose pages come from
 * ViewPagerTabAdapter. Each tab gets a custom view inflated from one shared layout and styled with
 * a font loaded from assets. The tabs and the pager are wired in both directions, so tapping a tab
 * moves the pager and swiping moves the tab selection. When the gcm_active resource equals "1",
 * onCreate reads the default SharedPreferences and asks once, on first start, whether to receive
 * push messages; registration is then handed to RegistrationIntentService after a Google Play
 * services check. The options menu opens an about dialog, a share chooser and the preferences
 * screen, and the public animate methods open detail screens for publications, news items and
 * videos.
 */
package quabedor.flippad.activity.main.multi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.tabs.TabLayout;

import java.io.File;

import quabedor.flippad.R;
import quabedor.flippad.activity.preferences.PreferencesActivity;
import quabedor.flippad.adapters.ViewPagerTabAdapter;
import quabedor.flippad.database.Publication;
import quabedor.flippad.rss.RssItem;
import quabedor.flippad.service.gcm.RegistrationIntentService;

/**
 * The shown overrides all call through to HomeActivityMulti by super, so its own onCreate, menu
 * and lifecycle handling still run before or after the code here.
 */
public class HomeActivityMultiTabs extends HomeActivityMulti {

    public static final String CODE_APP = "";
    /**
     * Used as the extra key when onBackPressed restarts this activity, and the value put under
     * that key is empty as well.
     */
    public static final String CATEGORY = "";
    /**
     * Assigned in onCreate from the application context, so it is null until the first instance
     * has been created; being static, it is shared by every instance.
     */
    public static String PACKAGE_NAME;
    /**
     * Set to empty in onCreate when null; onBackPressed treats empty as the top level, where Back
     * asks to quit instead of restarting this screen.
     */
    public String category;
    /**
     * Forwarded to PublicationDescription by animateDialogDescription; set to empty in onCreate
     * when null.
     */
    private String code_app;
    /**
     * Assigned only inside the gcm_active branch of onCreate. The negative button listener reads
     * it later, which works because that dialog is only built after the assignment.
     */
    private SharedPreferences settings;
    private Context context;
    /**
     * Set to false in onCreate and only written to the log in onResume and onPause.
     */
    private boolean sRunning;

    /**
     * Kept as fields so the page-change listener can reach them; all five are created in onCreate
     * before any listener can fire.
     */
    private TabLayout.Tab kiosque, download, actu, instagram, video;

    /**
     * Request code handed to GoogleApiAvailability.getErrorDialog, so a result from the resolution
     * flow can be told apart from other results.
     */
    private static final int ACTION_PLAY_SERVICES_DIALOG = 100;
    /**
     * Extra key under which registerNotifications passes the server URL; RegistrationIntentService
     * must read the same key.
     */
    private static final String GCM_SENDER_URL = "GcmSenderUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tabs and viewpager views are used below without null checks, so the layout must
        // provide them; the toolbar is optional.
        setContentView(R.layout.activity_home_multi_new_tabs);

        context = getApplicationContext();
        PACKAGE_NAME = getApplicationContext().getPackageName();

        // Guards onBackPressed, which calls equals on category and would throw on null.
        if(category == null)
            category = "";

        if(code_app == null)
            code_app = "";
        sRunning = false;

        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        final ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        // Page positions 0 to 4 line up with the tab indexes added below, so the adapter's page
        // order decides what each tab shows.
        pager.setAdapter(new ViewPagerTabAdapter(getSupportFragmentManager()));

        Toolbar toolbarHome = (Toolbar) findViewById(R.id.toolbar);
        // Title display is turned off and custom views enabled, so the toolbar shows only what the
        // layout places in it.
        if (toolbarHome != null) {
            setSupportActionBar(toolbarHome);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        // Loaded once and shared by all five tab titles; createFromAsset throws if the asset is
        // missing.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/flex.ttf");

        final LayoutInflater tabinflater = getLayoutInflater();

        // Each tab follows the same steps: inflate tablayout_custom with no parent, set the title
        // text and font, set the icon, then attach the view to a new tab. newTab only creates the
        // tab, and nothing appears until addTab runs.
        final View kiosqueTab = tabinflater.inflate(R.layout.tablayout_custom, null);
        final ImageView kiosqueIcon = (ImageView) kiosqueTab.findViewById(R.id.iconeTab);
        final TextView kiosqueTitre = (TextView) kiosqueTab.findViewById(R.id.titreTab);
        kiosqueTitre.setText("Kiosque");
        kiosqueTitre.setTypeface(font);
        kiosqueIcon.setImageResource(R.drawable.ic_action_kiosque);
        kiosque = tabs.newTab();
        kiosque.setCustomView(kiosqueTab);

        final View downloadTab = tabinflater.inflate(R.layout.tablayout_custom, null);
        final ImageView downloadIcon = (ImageView) downloadTab.findViewById(R.id.iconeTab);
        final TextView downloadTitre = (TextView) downloadTab.findViewById(R.id.titreTab);
        downloadTitre.setText("Mon Saveurs");
        downloadTitre.setTypeface(font);
        downloadIcon.setImageResource(R.drawable.ic_action_downloads);
        download = tabs.newTab();
        download.setCustomView(downloadTab);

        final View actuTab = tabinflater.inflate(R.layout.tablayout_custom, null);
        final ImageView actuIcon = (ImageView) actuTab.findViewById(R.id.iconeTab);
        final TextView actuTitre = (TextView) actuTab.findViewById(R.id.titreTab);
        actuTitre.setText("Actu");
        actuTitre.setTypeface(font);
        actuIcon.setImageResource(R.drawable.ic_action_news);
        actu = tabs.newTab();
        actu.setCustomView(actuTab);

        final View instagramTab = tabinflater.inflate(R.layout.tablayout_custom, null);
        final ImageView instagramIcon = (ImageView) instagramTab.findViewById(R.id.iconeTab);
        final TextView instagramTitre = (TextView) instagramTab.findViewById(R.id.titreTab);
        instagramTitre.setText("Inspirations");
        instagramTitre.setTypeface(font);
        instagramIcon.setImageResource(R.drawable.ic_action_instagram);
        instagram = tabs.newTab();
        instagram.setCustomView(instagramTab);

        final View videoTab = tabinflater.inflate(R.layout.tablayout_custom, null);
        final ImageView videoIcon = (ImageView) videoTab.findViewById(R.id.iconeTab);
        final TextView videoTitre = (TextView) videoTab.findViewById(R.id.titreTab);
        videoTitre.setText("Vidéos");
        videoTitre.setTypeface(font);
        videoIcon.setImageResource(R.drawable.ic_action_video);
        video = tabs.newTab();
        video.setCustomView(videoTab);

        // The explicit indexes 0 to 4 fix the tab order that must match the pager positions;
        // reordering these calls changes which page each tab opens.
        tabs.addTab(kiosque,0);
        tabs.addTab(download,1);
        tabs.addTab(actu,2);
        tabs.addTab(instagram,3);
        tabs.addTab(video,4);

        // The first listener moves the pager to the tapped tab, and the second moves the tab
        // selection when the user swipes, which keeps the two in step.
        tabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));

        // Resets the tab icons whenever a page is selected
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Any position outside 0 to 4 matches no case and leaves the icons unchanged.
                switch (position) {
                    // The resources set here are the same ones placed into the custom tab views in
                    // onCreate.
                    case 4:
                        kiosque.setIcon(R.drawable.ic_action_kiosque);
                        download.setIcon(R.drawable.ic_action_downloads);
                        actu.setIcon(R.drawable.ic_action_news);
                        instagram.setIcon(R.drawable.ic_action_instagram);
                        video.setIcon(R.drawable.ic_action_video);
                        break;
                    case 3:
                        kiosque.setIcon(R.drawable.ic_action_kiosque);
                        download.setIcon(R.drawable.ic_action_downloads);
                        actu.setIcon(R.drawable.ic_action_news);
                        instagram.setIcon(R.drawable.ic_action_instagram);
                        video.setIcon(R.drawable.ic_action_video);
                        break;
                    case 2:
                        kiosque.setIcon(R.drawable.ic_action_kiosque);
                        download.setIcon(R.drawable.ic_action_downloads);
                        actu.setIcon(R.drawable.ic_action_news);
                        instagram.setIcon(R.drawable.ic_action_instagram);
                        video.setIcon(R.drawable.ic_action_video);
                        break;
                    case 1:
                        kiosque.setIcon(R.drawable.ic_action_kiosque);
                        download.setIcon(R.drawable.ic_action_downloads);
                        actu.setIcon(R.drawable.ic_action_news);
                        instagram.setIcon(R.drawable.ic_action_instagram);
                        video.setIcon(R.drawable.ic_action_video);
                        break;
                    case 0:
                        kiosque.setIcon(R.drawable.ic_action_kiosque);
                        download.setIcon(R.drawable.ic_action_downloads);
                        actu.setIcon(R.drawable.ic_action_news);
                        instagram.setIcon(R.drawable.ic_action_instagram);
                        video.setIcon(R.drawable.ic_action_video);
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        Bundle extras = new Bundle();
        extras.putString("code_app", code_app);

        // The resource is compared exactly, so any value other than "1" skips all push setup, and
        // settings stays unassigned.
        if (getResources().getString(R.string.gcm_active).equals("1")) {
            // charge les préférences par défaut si utilisateur arrive sur l'app pour la première fois
            PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
            settings = PreferenceManager.getDefaultSharedPreferences(this);

            // When a key is absent, firstStart defaults to true so the prompt shows on a fresh
            // install, and the other two flags default to false.
            boolean first_start = settings.getBoolean("firstStart", true);
            boolean active_notifications = settings.getBoolean("activeNotifications", false);
            boolean sent_token = settings.getBoolean("sentTokenToServer", false);

            Log.d("PUSH PUSH", "active_notifications = " + active_notifications + " et sent_token = " + sent_token);

            if (first_start) {
                // The flag is cleared before the dialog shows, so dismissing it with Back, or
                // losing it when the activity is recreated, still counts as asked, and the prompt
                // does not return.
                settings.edit().putBoolean("firstStart", false).apply();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.dialog_receive_push_title)
                        .setMessage(R.string.dialog_receive_push_description)
                        .setPositiveButton(R.string.dialog_receive_push_yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Yes starts registration directly; this listener does not itself
                                // write activeNotifications.
                                registerNotifications();
                            }

                        })
                        .setNegativeButton(R.string.dialog_receive_push_no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // No stores false explicitly, so the check below stays off on
                                // later launches.
                                settings.edit().putBoolean("activeNotifications", false).apply();
                            }

                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

            // Uses the values read before the dialog. Registration is retried on every onCreate
            // while activeNotifications is true and sentTokenToServer is still false.
            if (active_notifications && !sent_token) {
                registerNotifications();
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // The connection menu is always inflated. One home menu is added on top according to
        // app_color; any value other than white, black or grey adds none.
        inflater.inflate(R.menu.actionbar_main_connection, menu);
        if (getString(R.string.app_color).equals("white")) {
            inflater.inflate(R.menu.menu_home_white, menu);
        } else if (getString(R.string.app_color).equals("black")) {
            inflater.inflate(R.menu.menu_home_black, menu);
        } else if (getString(R.string.app_color).equals("grey")) {
            inflater.inflate(R.menu.menu_home_grey, menu);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // btn_config must exist in the inflated menus, otherwise findItem returns null and the
        // next call throws.
        MenuItem config_account = menu.findItem(R.id.btn_config);
        // Only an app_account value of exactly "1" shows and enables the preferences entry.
        if (getResources().getString(R.string.app_account).equals("1")) {
            config_account.setEnabled(true).setVisible(true);
        } else {
            config_account.setEnabled(false).setVisible(false);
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
        // Handle your other action bar items...
        switch (item.getItemId()) {
            case R.id.btn_about:
                LayoutInflater factory = getLayoutInflater();
                final View viewinfos = factory.inflate(R.layout.dialog_infos, null);
                ImageView infosLogo = (ImageView) viewinfos.findViewById(R.id.infos_logo);
                TextView infosFlippadTitle = (TextView) viewinfos.findViewById(R.id.infos_flippad_title);
                TextView infosFlippadClient = (TextView) viewinfos.findViewById(R.id.infos_flippad_client);
                TextView infosFlippadCredits = (TextView) viewinfos.findViewById(R.id.infos_flippad_credits);
                // Html.fromHtml renders the markup stored in these string resources as styled
                // text.
                infosFlippadClient.setText(Html.fromHtml(getResources().getString(R.string.infos_flippad_client)));
                infosFlippadCredits.setText(Html.fromHtml(getResources().getString(R.string.infos_flippad_credits)));

                // Only one of the two is shown: with no drawable in the layout's logo, the logo is
                // hidden and the text title stays; otherwise the title is hidden.
                if (infosLogo.getDrawable() == null)
                    infosLogo.setVisibility(View.GONE);
                else
                    infosFlippadTitle.setVisibility(View.GONE);

                // The ContextThemeWrapper applies the Holo light dialog theme, and the OK button
                // has no listener, so it only dismisses the dialog.
                AlertDialog alert = new AlertDialog.Builder(
                        new ContextThemeWrapper(this,
                                android.R.style.Theme_Holo_Light_Dialog))
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(R.mipmap.ic_launcher).setView(viewinfos)
                        .setCancelable(true).create();

                alert.show();
                break;

            case R.id.btn_share: {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.share_link));
                sendIntent.setType("text/plain");
                // createChooser always shows the system chooser for the plain-text share link
                // rather than reusing a default app.
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_app)));
                break;
            }
            case R.id.btn_config:
                Intent intentPreferences = new Intent(this, PreferencesActivity.class);
                startActivity(intentPreferences);
                break;
        }

        // Every item, handled above or not, is also passed to the superclass, and its result is
        // what this method returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An empty category means the top level: Back asks to quit and finishes only on yes, while
        // the no button just closes the dialog.
        if (category.equals("")) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.quit_title)
                    .setMessage(R.string.quit_desc)
                    .setNegativeButton(R.string.quit_no, null)
                    .setPositiveButton(R.string.quit_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create().show();
        } else {
            // Otherwise a fresh instance of this activity is started and the current one finished,
            // so the back stack does not grow.
            Intent intent = new Intent(context, HomeActivityMultiTabs.class);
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

    private void registerNotifications() {
        // gcm_test_url picks the server path. Values "1" and "2" join gcm_server_url,
        // dl_foldername and two different token paths with File.separator; any other value leaves
        // the URL empty, and the service is still started with it.
        String gcm_sender_url = "";
        if (getString(R.string.gcm_test_url).equals("1"))
            gcm_sender_url = getString(R.string.gcm_server_url) + File.separator + getString(R.string.dl_foldername) + File.separator + "token/and/";
        else if (getString(R.string.gcm_test_url).equals("2"))
            gcm_sender_url = getString(R.string.gcm_server_url) + File.separator + getString(R.string.dl_foldername) + File.separator + "token/dev/and/";

        // Registration starts only when Play services reports success; otherwise nothing is
        // recorded here, and the onCreate check can try again on a later launch.
        if (isGooglePlayInstalled()) {
            Log.d("PUSH PUSH", "isGooglePlayInstalled");
            Intent intent = new Intent(this, RegistrationIntentService.class);
            intent.putExtra(GCM_SENDER_URL, gcm_sender_url);
            startService(intent);
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. For a user-resolvable code, such as Play
     * services needing an update, it also shows the library's error dialog and then still returns
     * false.
     */
    private boolean isGooglePlayInstalled() {
        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        int code = gApi.isGooglePlayServicesAvailable(this);
        if (code == ConnectionResult.SUCCESS)
            return true;
        if (gApi.isUserResolvableError(code)) {
            gApi.getErrorDialog(this, code, ACTION_PLAY_SERVICES_DIALOG).show();
        }
        return false;
    }

    /**
     * Publication must be Serializable or Parcelable to travel as an extra; code_app is forwarded
     * under PublicationDescription's own key.
     */
    public void animateDialogDescription(Publication publication) {
        Intent intent = new Intent(this, PublicationDescription.class);
        intent.putExtra("publication", publication);
        intent.putExtra(PublicationDescription.CODE_APP, code_app);
        startActivity(intent);
    }

    /**
     * News and video items both open NewsDescription under its NEWS key, so the same detail screen
     * serves either kind.
     */
    public void animateNewsDescription(RssItem news) {
        Intent intent = new Intent(this, NewsDescription.class);
        intent.putExtra(NewsDescription.NEWS, news);
        startActivity(intent);
    }

    public void animateVideoDescription(RssItem video){
        Intent intent = new Intent(this, NewsDescription.class);
        intent.putExtra(NewsDescription.NEWS, video);
        startActivity(intent);
    }

}
