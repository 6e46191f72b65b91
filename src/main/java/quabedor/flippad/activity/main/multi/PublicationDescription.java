/*
 * Shows the detail screen for one publication and drives its purchase, download, reading and
 * deletion. onCreate takes the publication from saved state or the intent, fills the toolbar,
 * cover, page count and description, creates a BillingProcessor and registers two broadcast
 * receivers. onInitializeButtons sets the labels and visibility of the buy/read, sample and delete
 * buttons from subscription flags, purchase state and which files already exist on disk. Clicks
 * start DownloadService or DeleteService, and their "message" broadcasts update the buttons and
 * progress bar, launch the PDF reader or close the screen. The bouton_flag field allows only one
 * such operation at a time and blocks back navigation until a broadcast clears it.
 */
package quabedor.flippad.activity.main.multi;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dd.processbutton.iml.ActionProcessButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.radaee.reader.PDFReaderAct;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quabedor.flippad.R;
import quabedor.flippad.database.DatabaseHandler;
import quabedor.flippad.database.Publication;
import quabedor.flippad.function.Internet;
import quabedor.flippad.service.DeleteService;
import quabedor.flippad.service.DownloadService;

/**
 * Acts as click listener for the three action buttons and as the billing handler whose callbacks
 * refresh the buttons once purchase data is known.
 */
public class PublicationDescription extends AppCompatActivity implements View.OnClickListener, BillingProcessor.IBillingHandler {

    private Publication publication=null;
    private String code_app=null;
    private DatabaseHandler dbh;
    public static String PACKAGE_NAME;
    /**
     * Same key for the intent extra and the saved-instance bundle, so a restored activity reads
     * the publication exactly as a fresh one does.
     */
    public static String PUBLICATION="publication";
    /**
     * Key for the app code extra read in onCreate; that code is passed to dbh.isConnected and on
     * to the reader.
     */
    public static String CODE_APP;
    /**
     * The receivers switch these buttons between PROGRESS and ENDLESS mode; onInitializeButtons
     * looks them up again and resets them to PROGRESS.
     */
    private ActionProcessButton bouton_achat, bouton_suppression, bouton_extrait;
    private NumberProgressBar progressbar;

    /**
     * url_path and extract_path are remote URLs; local_file and local_extract are their last path
     * segments; local_folder names the per-publication directory under local_path.
     */
    private String url_path, extract_path, local_path, local_file, local_extract, local_folder;
    /**
     * Rebuilt on every onInitializeButtons call, so they always reflect the current local_file and
     * local_extract names.
     */
    private File pdfFile, file, extractFile, samplePdfFile, zipFile;
    /**
     * isExtract tells the receiver which button (sample or full) a broadcast belongs to;
     * bouton_flag is true while a service job runs; readyToPurchase turns true only in
     * onBillingInitialized.
     */
    private boolean isExtract, bouton_flag, isReceiverRegistered, readyToPurchase = false;
    /**
     * Set to true only when the store reports an active app subscription; recomputed on each
     * onInitializeButtons call.
     */
    boolean acces;
    /**
     * Public key read from resources; used to build the BillingProcessor and also logged through
     * getPurchaseListingDetails before a purchase.
     */
    private String billingKey;
    private BillingProcessor billingProcessor;
    SharedPreferences settings;
    /**
     * Mirrors the "subscription" boolean in default shared preferences, defaulting to false; read
     * in onInitializeButtons and tested in onClick.
     */
    boolean isconnected;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Publication is put as a Serializable so that onCreate can restore it after a
        // configuration change without the intent.
        outState.putSerializable(this.PUBLICATION, this.publication);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_center);
        // Assigns the static field through the instance, so every instance shares the last value
        // written.
        this.PACKAGE_NAME = getApplicationContext().getPackageName();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarExtended);
        setSupportActionBar(toolbar);

        // The built-in title is hidden because the layout's own title and subtitle TextViews show
        // the publication's text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbh = new DatabaseHandler(getApplicationContext());

        //On règle notre action de clic sur la flèche de la barre de navigation
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so the busy check there also applies to the toolbar
                // arrow.
                onBackPressed();//On trouvera ci-dessous l'implémentation de ce code
            }
        });


        // Saved state takes priority over the intent; only the intent branch reads code_app.
        if(savedInstanceState!=null)
        {
            publication = (Publication) savedInstanceState.getSerializable(this.PUBLICATION);
            Log.d("savedInstanceState 3", "" +savedInstanceState);

        }
        else if( null != getIntent() && getIntent().getExtras()!=null)
        {
            publication = (Publication) getIntent().getExtras().get(this.PUBLICATION);
            code_app = getIntent().getStringExtra(this.CODE_APP);
            Log.d("savedInstanceState 4", savedInstanceState + " et code_app : " + code_app);
        }

        extract_path = publication.getSampleurl();
        url_path = publication.getDownloadurl();

        String space = File.separator;

        // Root for all local copies: filesDir/<dl_foldername>/<dl_folderdocs>; the services and
        // the reader all receive local_path plus local_folder.
        local_path = getApplicationContext().getFilesDir().toString() + space + getResources().getString(R.string.dl_foldername) + space + getResources().getString(R.string.dl_folderdocs);

        local_file = publication.getDownloadurl().substring(url_path.lastIndexOf('/') + 1);
        local_extract = publication.getSampleurl().substring(extract_path.lastIndexOf('/') + 1);

        local_folder = new File(publication.getDownloadurl()).getParentFile().getParentFile().getName();


        if (null != publication) {
            //Clé publique de facturation lue depuis les ressources
            this.billingKey = getResources().getString(R.string.rsa_key);
            // Passing this as handler routes onBillingInitialized, onProductPurchased and
            // onPurchaseHistoryRestored back into this activity.
            this.billingProcessor = new BillingProcessor(this, this.billingKey, this);
            // Refreshes the processor's record of owned purchases, which isPurchased and
            // isSubscribed read later.
            this.billingProcessor.loadOwnedPurchasesFromGoogle();

            //On modifie le titre et le sous-titre rentrées dans la toolbar
            TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
            // Html.fromHtml renders markup and entities in the stored title instead of showing
            // them raw.
            mTitle.setText(Html.fromHtml(publication.getTitle()));

            TextView mSubtitle = (TextView) findViewById(R.id.toolbar_subtitle);

            if ( publication.getSubtitle().equals("") || publication.getSubtitle().isEmpty() )
            {
                mSubtitle.setVisibility(View.GONE);
            }
            else
            {
                mSubtitle.setText(Html.fromHtml(publication.getSubtitle()));
            }

            //On gère sur cette page la couverture de la publication
            ImageView cover = (ImageView) findViewById(R.id.couverturePublication);

            // Placeholders cover loading, empty URL and failure; RGB_565 uses 2 bytes per pixel
            // instead of 4 for ARGB_8888, halving cover memory; memory and disk caching avoid
            // refetching.
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.cover_loading) //Affichage pendant chargement
                    .showImageForEmptyUri(R.drawable.cover_notfound) //Affichage si url vide
                    .showImageOnFail(R.drawable.cover_notfound) //Affichage si erreur de chargement
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            //On charge l'image si elle est ramené
            ImageLoader.getInstance().displayImage(publication.getCoverurl(), cover, displayImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(final String imageUri, final View view) {}
                @Override
                public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {}
                @Override
                public void onLoadingComplete(final String imageUri, final View view, final Bitmap bitmap) {}
                @Override
                public void onLoadingCancelled(final String imageUri, final View view) {}
            });

            TextView pages = (TextView) findViewById(R.id.pagesPublication);
            // A page count of 0 is treated as unknown and hides the line; otherwise 48 shows "48
            // pages".
            if ( publication.getPages() == 0 )
            {
                pages.setVisibility(View.GONE);
            }
            else
            {
                pages.setText(Html.fromHtml(publication.getPages() + " pages"));
            }

            TextView description = (TextView) findViewById(R.id.descriptionPublication);

            if ( publication.getDescription().equals("") || publication.getDescription().isEmpty())
            {
                description.setVisibility(View.GONE);
            }
            else
            {
                description.setText(Html.fromHtml(publication.getDescription()));
            }

            // Runs again in onResume and in each billing callback, since file presence and
            // purchase state can change after this point.
            onInitializeButtons();
        }

        // Registered for the whole lifetime up to onDestroy, so progress broadcasts still update
        // the views while the activity is paused.
        registerReceiver(receiver, new IntentFilter(DownloadService.NOTIFICATION));
        registerReceiver(delete_receiver, new IntentFilter(DeleteService.NOTIFICATION));
        this.isReceiverRegistered = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The buy button needs initialized billing; it downloads straight away when any access
            // path holds (subscription preference, purchase, dbh.isConnected, price 0, store
            // subscription) and otherwise starts the store purchase.
            case R.id.achatPublication:
                if (!this.readyToPurchase) {
                    Toast.makeText(this, getResources().getString(R.string.error_iab), Toast.LENGTH_LONG).show();
                } else {
                    // Cleared before either path so the download (direct or after
                    // onProductPurchased) and the receiver treat it as the full publication.
                    isExtract = false;
                    if (this.isconnected || billingProcessor.isPurchased(publication.getInappId()) || dbh.isConnected(code_app) || publication.getPrice() == 0 || billingProcessor.isSubscribed(getResources().getString(R.string.inapp_app_subscription)) ) {
                        downloadPublication();
                    } else {
                        buyPublication();
                    }
                }
                break;

            case R.id.extraitPublication:
                // The sample is downloaded with no purchase checks.
                isExtract = true;
                downloadPublication();
                break;
            case R.id.deletePublication:
                // Deletion asks for confirmation first; only the positive button calls
                // deletePublication, the negative one just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.config_manage_publication_delete_dialog_title);
                builder.setMessage(R.string.config_manage_publication_delete_dialog_description);
                builder.setPositiveButton(R.string.dialog_receive_push_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deletePublication();
                    }});
                builder.setNegativeButton(R.string.dialog_receive_push_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Just close the dialog
                    }});

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a service job runs, so the receiver can still update this screen
        // when it finishes.
        if (!bouton_flag) {
            finish();
        }
    }

    private void buyPublication() {
        Log.d("ACHAT CLICK", this.billingProcessor.getPurchaseListingDetails(this.billingKey) + "");
        // Opens the store flow; its result returns through onActivityResult and, on success,
        // onProductPurchased, which starts the download.
        this.billingProcessor.purchase(this, this.publication.getInappId());//demande achat au store
    }

    private void downloadPublication() {
        // The flag keeps a second tap from starting another service job; the receiver clears it on
        // "100", on opening, or on an internet error.
        if (!this.bouton_flag) {
            this.bouton_flag = true;
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            Context context = getApplicationContext();
            Intent downloadIntent = new Intent(context, DownloadService.class);

            if (!isExtract) {
                // Only the filename depends on isExtract; both URLs are always sent together with
                // the checkextract flag.
                downloadIntent.putExtra("filename", local_file);
            } else {
                downloadIntent.putExtra("filename", local_extract);
            }

            downloadIntent.putExtra("checkextract", isExtract);
            downloadIntent.putExtra("extractpath", extract_path);
            downloadIntent.putExtra("urlpath", url_path);
            // Target directory is local_path/local_folder, the same one onInitializeButtons checks
            // for existing files.
            downloadIntent.putExtra("filepath", local_path + File.separator + local_folder);

            startService(downloadIntent);

        }
    }

    private void deletePublication() {
        // Shares bouton_flag with downloads, so deletion cannot start during a download and vice
        // versa.
        if (!this.bouton_flag) {
            this.bouton_flag = true;
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            Context context = getApplicationContext();
            Intent deleteIntent = new Intent(context, DeleteService.class);

            // Only the publication's folder is sent, so full and sample copies are handled through
            // the same path.
            deleteIntent.putExtra("filepath", local_path + File.separator + local_folder);

            startService(deleteIntent);
        }
    }

    /**
     * reader is the broadcast message; it selects the full or sample filename, and if it matches
     * neither string no filename extra is added.
     */
    public void launchPDFReaderActivity(String reader) {
        Log.d("ACTIVITY", "Dans le launchPDFReaderActivity() " + reader);
        Intent intent = new Intent(this, PDFReaderAct.class);

        if (getResources().getString(R.string.opening_file).equals(reader)) {
            // When the download was named archive.zip, the configured PDF name is used instead and
            // stored back into local_file, so later onInitializeButtons calls build file from that
            // name.
            if (local_file.contains("archive.zip")) {
                local_file = getResources().getString(R.string.local_pdfname);
            }
            intent.putExtra("filename", local_file);
        } else if (getResources().getString(R.string.opening_extract).equals(reader)) {
            if (local_extract.contains("archive.zip")) {
                local_extract = getResources().getString(R.string.local_samplepdfname);
            }
            intent.putExtra("filename", local_extract);
        }

        intent.putExtra("extract", isExtract);
        intent.putExtra("filepath", local_path + File.separator + local_folder);
        // The publication's autoincrement id and the app code go to the reader with the folder and
        // extract flag.
        intent.putExtra("catalogid", publication.getAutoincrement());
        intent.putExtra("appcode", code_app);
        startActivity(intent);
    }

    /**
     * Decodes DownloadService messages; each test below is independent, so one message can update
     * the bar, the buttons and the navigation state together.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle extras = intent.getExtras();
            if (null != extras) {
                String result = extras.getString("message");

                // Matches one or two digits with no leading zero, i.e. "0" to "99"; e.g. "42" sets
                // the bar to 42 and puts the active button into ENDLESS mode, while "100" fails
                // here and is handled next.
                if (result.matches("[1-9]?\\d")) {
                    progressbar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Visible);
                    progressbar.setProgress(Integer.parseInt(result));
                    if (isExtract) {
                        bouton_extrait.setMode(ActionProcessButton.Mode.ENDLESS);
                        bouton_extrait.setText(getString(R.string.download_progress));
                        bouton_extrait.setProgress(1);
                    } else {
                        bouton_achat.setMode(ActionProcessButton.Mode.ENDLESS);
                        bouton_achat.setText(getString(R.string.download_progress));
                        bouton_achat.setProgress(1);
                    }
                }

                // Completion resets the bar, restores the active button's label, clears the busy
                // flag and re-enables the up arrow.
                if (result.equals("100")) {
                    Log.d("RECEIVER", result);
                    progressbar.setProgress(0);
                    progressbar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
                    if (isExtract) {
                        bouton_extrait.setProgress(0);
                        bouton_extrait.setText(getString(R.string.extract));
                    } else {
                        bouton_achat.setProgress(0);
                        bouton_achat.setText(getString(R.string.read_file));
                    }
                    bouton_flag = false;
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }


                if (context.getResources().getString(R.string.loading_file).equals(result)) {
                    Log.d("RECEIVER", result);
                    if (isExtract) {
                        bouton_extrait.setMode(ActionProcessButton.Mode.ENDLESS);
                        bouton_extrait.setProgress(1);
                        bouton_extrait.setText(getString(R.string.loading_file));
                    } else {
                        bouton_achat.setMode(ActionProcessButton.Mode.ENDLESS);
                        bouton_achat.setProgress(1);
                        bouton_achat.setText(getString(R.string.loading_file));
                    }
                }

                // After the download is ready to open, the button is reset, delete becomes visible
                // and the busy flag is cleared before the reader is launched with the message as
                // selector.
                if (context.getResources().getString(R.string.opening_file).equals(result) ||
                        context.getResources().getString(R.string.opening_extract).equals(result)) {
                    Log.d("RECEIVER", result);

                    if (isExtract) {
                        bouton_extrait.setProgress(0);
                        bouton_extrait.setText(getString(R.string.extract));
                    } else {
                        bouton_achat.setProgress(0);
                        bouton_achat.setText(getString(R.string.read_file));
                    }
                    bouton_suppression.setVisibility(View.VISIBLE);
                    bouton_flag = false;
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    launchPDFReaderActivity(result);
                } else if (context.getResources().getString(R.string.plist_not_found).equals(result)) {
                    Log.d("RECEIVER", result);
                }

                // A missing connection only shows a toast and unlocks the screen.
                if (context.getResources().getString(R.string.no_internet_title).equals(result)) {
                    Internet.noInternetToast(context);
                    bouton_flag = false;
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }

                // A lost connection unlocks the screen and offers a dialog whose button deletes
                // the publication's folder.
                if (context.getResources().getString(R.string.dialog_internet_lost_title).equals(result)) {
                    noInternetDialog();
                    bouton_flag = false;
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }
        }
    };

    /**
     * Decodes DeleteService messages: the progress message puts the delete button into ENDLESS
     * mode, and the finish message unlocks and closes the screen.
     */
    private BroadcastReceiver delete_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle extras = intent.getExtras();
            if (null != extras) {
                String result = extras.getString("message");
                if (result.equals(getString(R.string.delete_progress))) {
                    bouton_suppression.setMode(ActionProcessButton.Mode.ENDLESS);
                    bouton_suppression.setText(getString(R.string.delete_progress));
                    bouton_suppression.setProgress(1);
                }
                if (result.equals(getString(R.string.delete_finish))) {
                    Log.d("DELETE RECEIVER", result);
                    bouton_suppression.setProgress(0);
                    bouton_suppression.setText(getString(R.string.delete_finish));
                    bouton_flag = false;
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    // Closing the screen means the user returns to the previous list instead of a
                    // detail view for deleted files.
                    finish();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FLIPPAD ON Resume", "Dans le onResume() et registered = " + this.isReceiverRegistered);
        // Recomputes buttons on every return, e.g. coming back from the reader or after files
        // changed while the activity was hidden.
        onInitializeButtons();
    }

    @Override
    protected void onDestroy() {
        Log.d("FLIPPAD ON STOP", "Dans le onStop() et registered = " + this.isReceiverRegistered);
        // The flag plus the IllegalArgumentException catch keep a missing registration from
        // stopping the rest of onDestroy.
        if (this.isReceiverRegistered) {
            try {
                unregisterReceiver(receiver);
                unregisterReceiver(delete_receiver);
            } catch (IllegalArgumentException e) {
                Log.e("IllegalArgException", e.getMessage());
            }
            this.isReceiverRegistered = false;
        }
        if (billingProcessor != null) {
            // Releases the billing connection opened in onCreate.
            billingProcessor.release();
        }
        super.onDestroy();
    }

    /*
     * THIS METHOD IS IMPORTANT FOR THAT THE BILLING PROCESSOR
     * WORK CORRECTLY WITH GOOGLE SERVER
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when it consumed a purchase result; only other results
        // reach the superclass.
        if (!this.billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBillingInitialized() {
        // Enables the buy path in onClick and redraws buttons with purchase data now available.
        this.readyToPurchase = true;
        onInitializeButtons();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails transactionDetails) {
        // Buttons are refreshed first so the label reflects the purchase, then the full
        // publication is downloaded at once.
        onInitializeButtons();
        downloadPublication();
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {

    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Logs every owned product and subscription, then redraws, since restored purchases can
        // change the buy label.
        for (String sku : this.billingProcessor.listOwnedProducts())
            Log.d("onPurchaseHistoryRes", "Owned Managed Product: " + sku);
        for (String sku : this.billingProcessor.listOwnedSubscriptions())
            Log.d("onPurchaseHistoryRes", "Owned Subscription: " + sku);
        onInitializeButtons();
    }

    /**
     * Rebuilds button state from scratch: paid access is checked first, then local files decide
     * between price, download and read labels, then sample and delete visibility.
     */
    private void onInitializeButtons() {
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        isconnected = settings.getBoolean("subscription", false);
        acces = false;

        bouton_extrait = (ActionProcessButton) findViewById(R.id.extraitPublication);
        bouton_achat = (ActionProcessButton) findViewById(R.id.achatPublication);
        bouton_suppression = (ActionProcessButton) findViewById(R.id.deletePublication);

        // Five candidate files: the zip, the downloaded name and the PDF name in the full-docs
        // folder, plus the sample name and sample PDF name in the extract folder.
        zipFile = new File(local_path + File.separator + local_folder + File.separator+getResources().getString(R.string.dl_fulldocs)+File.separator+getResources().getString(R.string.local_zipname));
        file = new File(local_path + File.separator + local_folder + File.separator+getResources().getString(R.string.dl_fulldocs)+File.separator+local_file);
        pdfFile = new File(local_path + File.separator + local_folder + File.separator+getResources().getString(R.string.dl_fulldocs)+File.separator+getResources().getString(R.string.local_pdfname));
        extractFile = new File(local_path + File.separator + local_folder + File.separator+getResources().getString(R.string.dl_extractdocs)+File.separator+local_extract);
        samplePdfFile = new File(local_path + File.separator + local_folder + File.separator+getResources().getString(R.string.dl_extractdocs)+File.separator+getResources().getString(R.string.local_samplepdfname));

        //Si l'utilisateur possède un abonnement
        if ( this.billingProcessor.isSubscribed(getResources().getString(R.string.inapp_app_subscription)) ) {
            acces =true;
        }

        //Si l'utilisateur ne possède pas d'abonnement et que la publication est payante
        if (isconnected == false && dbh.isConnected(code_app)==false && publication.getPrice() != 0 && acces == false) {
            if( zipFile.exists() == false && file.exists() == false && pdfFile.exists() == false  && !this.billingProcessor.isPurchased(publication.getInappId())) {
                //Si l'utilisateur ne possède pas l'achat in-app
                if ( !this.billingProcessor.isPurchased(publication.getInappId()) ) { bouton_achat.setText(publication.getPrice() + "€"); }
                //Si l'utilisateur possède un achat in-app
                if ( this.billingProcessor.isPurchased(publication.getInappId()) ) { bouton_achat.setText(getResources().getString(R.string.read_file)); }
                bouton_suppression.setVisibility(View.GONE);
            } else {
                // Any of the three full files on disk shows "read" with delete, even without a
                // recorded purchase.
                bouton_achat.setText(getResources().getString(R.string.read_file));
                bouton_suppression.setVisibility(View.VISIBLE);
            }
        } else {
            // With free or subscribed access the label is "download" or "read" from file presence,
            // and the sample button is hidden; the sample block below sets its text but does not
            // make it visible again.
            if( zipFile.exists() == false && file.exists() == false && pdfFile.exists() == false ) {
                bouton_achat.setText(getResources().getString(R.string.download));
                bouton_suppression.setVisibility(View.GONE);
            } else {
                bouton_achat.setText(getResources().getString(R.string.read_file));
                bouton_suppression.setVisibility(View.VISIBLE);
            }
            bouton_extrait.setVisibility(View.GONE);
        }
        // A null or empty sample URL hides the sample button; otherwise it gets its label,
        // PROGRESS mode and this listener.
        if (publication.getSampleurl() != null && !publication.getSampleurl().equals("") && !publication.getSampleurl().isEmpty()) {
            bouton_extrait.setText(getResources().getString(R.string.extract));
            bouton_extrait.setMode(ActionProcessButton.Mode.PROGRESS);
            bouton_extrait.setOnClickListener(this);
        } else {
            bouton_extrait.setVisibility(View.GONE);
        }
        // A downloaded sample alone is enough to show the delete button.
        if (extractFile.exists() || samplePdfFile.exists()) {
            bouton_suppression.setVisibility(View.VISIBLE);
        }
        bouton_achat.setMode(ActionProcessButton.Mode.PROGRESS);
        bouton_achat.setOnClickListener(this);
        bouton_suppression.setOnClickListener(this);
        // The progress bar is looked up here, so this method must have run before the receiver
        // gets a percentage.
        progressbar = (NumberProgressBar) findViewById(R.id.progressbarPublication);
        progressbar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
    }

    private void noInternetDialog() {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_internet_lost_title);
        builder.setMessage(R.string.dialog_internet_lost_desc);

        // Add the buttons
        builder.setNeutralButton(R.string.dialog_internet_lost_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // The receiver clears bouton_flag right after showing this dialog, so this delete
                // is not blocked by the download that just failed.
                deletePublication();
            }
        });

        // Create the AlertDialog
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Compares the subscription purchase month with the publication date as six-digit numbers: the
     * purchase time is formatted as yyyyMM (year times 100 plus month), and the result is true
     * when it is at most publication.getDate(); no subscription record gives false.
     */
    private boolean checkSubscription(String productId) {
        TransactionDetails subscriptionTransactionDetails = this.billingProcessor.getSubscriptionTransactionDetails(productId);
        if (subscriptionTransactionDetails != null) {
            Date date = subscriptionTransactionDetails.purchaseInfo.purchaseData.purchaseTime;
            long milliSeconds = date.getTime();
            String yearMonth = new SimpleDateFormat("yyyyMM", Locale.FRENCH).format(milliSeconds);
            if (Long.parseLong(yearMonth) <= this.publication.getDate()) {
                return true;
            }
        }
        return false;
    }
}
