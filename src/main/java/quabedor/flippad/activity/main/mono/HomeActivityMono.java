/*
 * Full-screen home screen that fills a list with two HomeActivityMenu entries through
 * HomeActivityMenuAdapter and caches the description and download URL of publication 1 from the
 * database. The first entry calls downloadPDF, which starts DownloadService with that URL, a
 * folder under the app's files directory and a file name taken from the URL. The service reports
 * back through broadcasts on DownloadService.NOTIFICATION. The receiver, registered only while
 * resumed, shows a toast for progress and, on the opening message, launches the PDF reader on that
 * folder and finishes. The second entry opens a web page in LinkWebView when online.
 */
package quabedor.flippad.activity.main.mono;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.radaee.reader.PDFReaderAct;

import java.io.File;

import quabedor.flippad.R;
import quabedor.flippad.activity.pdf.LinkWebView;
import quabedor.flippad.database.DatabaseHandler;
import quabedor.flippad.function.Internet;
import quabedor.flippad.service.DownloadService;

public class HomeActivityMono extends Activity implements View.OnClickListener{
    public static String PACKAGE_NAME;
    private String zip_name;
    private String folder_path;
    private String app_name;
    private String description;
    private String link;
    DatabaseHandler dbh;
    private Intent intent;
    private String url;
    private TextView facebook;
    private TextView twitter;
    private TextView pinterest;
    private TextView youtube;
    private TextView blog;
    private TextView googleplus;
    private ListView listMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home_mono);
        dbh = new DatabaseHandler(this);
        // The description feeds the share text and the link feeds downloadPDF; both are read once
        // here.
        description = (dbh.getPublication(1)).getDescription();
        link = (dbh.getPublication(1)).getDownloadurl();

        //INTENTS
        HomeActivityMenu[] menus = new HomeActivityMenu[] {
                new HomeActivityMenu(R.drawable.geolocalisation, "Conso'localisation : la carte de nos fabricants et leurs emplois"),
                new HomeActivityMenu(R.drawable.white_pdf_share, "Partagez "),
        };

        //Adapter pour l'affichage des intents.
        HomeActivityMenuAdapter adapter = new HomeActivityMenuAdapter(this, R.layout.listview_menu_row, menus);
        listMenu = (ListView) findViewById(R.id.menuList);
        listMenu.setAdapter(adapter);

        /**Onclick Intents*/
        listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the index into menus: 0 is the first entry and 1 the second.
                switch (position) {

                    case 0:
                        downloadPDF();
                        break;

                    case 1:
                        // Without a connection the page is not opened and a toast is shown
                        // instead.
                        if (Internet.isOnline(getApplicationContext())) {
                            intent = new Intent(HomeActivityMono.this, LinkWebView.class);
                            url = "http://www.shop.example/consommer-local.html";
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } else {
                            Internet.noInternetToast(getApplicationContext());
                        }
                        break;


                    case 2:
                        if (Internet.isOnline(getApplicationContext())) {
                            intent = new Intent(HomeActivityMono.this, LinkWebView.class);
                            url = "https://www.youtube.com/playlist?list=PL1tRP5nxP0G-Z_7f3z-CMVvNlYMYdelwT";
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } else {
                            Internet.noInternetToast(getApplicationContext());
                        }
                        break;

                    case 3:
                        getLayoutInflater();
                        // Wraps the activity in a Holo light dialog theme so the alert is styled
                        // with it.
                        ContextThemeWrapper ctw = new ContextThemeWrapper(HomeActivityMono.this, android.R.style.Theme_Holo_Light_Dialog);
                        new AlertDialog.Builder(ctw)
                                .setPositiveButton(android.R.string.ok, null)
                                .setIcon(R.mipmap.ic_launcher)
                                .setCancelable(true)
                                .create().show();
                        break;

                    case 4:
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the cached description, followed by a space and the
                        // share_link string.
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, description + " " + getResources().getText(R.string.share_link));
                        sharingIntent.setType("text/plain");
                        // createChooser lets the user pick the app that receives the text.
                        startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.share_app)));
                        break;
                }
            }
        });
    }/*Fin de la methode OnCreate*/

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; broadcasts sent while paused are not received.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter(DownloadService.NOTIFICATION), ContextCompat.RECEIVER_NOT_EXPORTED);
        Log.d("SPLASH", "Dans le onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        Log.d("SPLASH", "Dans le onPause");
    }

    @Override
    public void onClick(View v) {
        if (Internet.isOnline(getApplicationContext())) {
            v.getId();
            intent = new Intent(HomeActivityMono.this, LinkWebView.class);
        } else{
            Internet.noInternetToast(getApplicationContext());
            return;
        }
    }

    public void downloadPDF(){
        // Stored in the static field on each download request.
        PACKAGE_NAME = getApplicationContext().getPackageName();
        app_name = getResources().getString(R.string.dl_foldername);
        // The File is used only to take the last path segment of the download URL as the file
        // name; for example, a URL ending in /docs/guide.pdf gives guide.pdf.
        File downfile = new File((dbh.getPublication(1)).getDownloadurl());
        Log.d("LIEN", downfile.getName());
        // The receiver later passes this folder to the reader, so an opening message that arrives
        // before downloadPDF has run in this instance gives the reader a null path.
        folder_path = getApplicationContext().getFilesDir().toString() + "/" + app_name;
        Intent dlintent = new Intent(HomeActivityMono.this, DownloadService.class);
        dlintent.putExtra("urlpath", link);
        dlintent.putExtra("filepath", folder_path);
        dlintent.putExtra("filename", downfile.getName());
        // extractpath comes from the publication's sample URL, not from folder_path.
        dlintent.putExtra("extractpath", dbh.getPublication(1).getSampleurl());
        startService(dlintent);
    }

    /**
     * Finishing after starting the target removes this screen from the back stack.
     */
    public void launch(Intent intent) {
        startActivity(intent);
        finish();
    }

    /**
     * Reacts to DownloadService broadcasts by comparing the message extra with string resources;
     * messages that match nothing are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action;
            Bundle extras = intent.getExtras();
            // Broadcasts without extras are dropped.
            if (extras != null) {
                action = extras.getString("message");
                if (getResources().getString(R.string.download_progress).equals(action)) {
                    // A short toast shows the progress text each time that message arrives.
                    Toast.makeText(HomeActivityMono.this, getResources().getString(R.string.download_progress),Toast.LENGTH_SHORT).show();
                }
                else if (getResources().getString(R.string.download_finish).equals(action)) {
                    Log.d("DEBUG", action);
                }
                else if (getResources().getString(R.string.loading_file).equals(action)) {
                    Log.d("DEBUG", action);
                }
                else if (getResources().getString(R.string.opening_file).equals(action)) {
                    // Opens publication 1's main PDF in the reader and finishes this activity.
                    launch(new Intent(HomeActivityMono.this, PDFReaderAct.class).putExtra(PDFReaderAct.KEY_CATALOG_ID, 1)
                            .putExtra(PDFReaderAct.KEY_PATH, folder_path).putExtra(PDFReaderAct.KEY_FILENAME, getString(R.string.local_pdfname)));
                    // finish inside launch does not stop this method, so the log line still runs.
                    Log.d("DEBUG", action);
                }
            }
        }

    };
}/*Fin de la classe*/
