/*
 * Shows a dialog describing one publication: title, subtitle, HTML description, page count, date
 * and cover, with one action button labelled read or download depending on which local files
 * already exist. The app_type string resource picks the data source. "2" reads the publication by
 * id alone, while "3" reads it by id within the app_code category and also checks that category's
 * connected state. A tap starts DownloadService once with the URLs, the target folder and the file
 * name. A receiver that the constructor registers on the host activity, and that onStop
 * unregisters, turns the service's broadcasts into button text. On an opening message it starts
 * PDFReaderAct and dismisses the dialog. The is_extract flag, set during the tap, tells the launch
 * step whether the full document or the extract was fetched.
 */
package quabedor.flippad.activity.main.multi;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.radaee.reader.PDFReaderAct;

import java.io.File;
import java.util.ArrayList;

import quabedor.flippad.R;
import quabedor.flippad.database.DatabaseHandler;
import quabedor.flippad.function.Dates;
import quabedor.flippad.function.HtmlTagHandler;
import quabedor.flippad.function.Metrics;
import quabedor.flippad.service.DownloadService;

public class DialogDescription extends Dialog implements View.OnClickListener {
   DisplayImageOptions options;
   RelativeLayout rl;
   RelativeLayout.LayoutParams lp;
   protected ImageLoader imageLoader = ImageLoader.getInstance();
   private Context context;
   private Activity dialog_activity;
   private Button button;
   private TextView titre, soustitre, description, pages, date;
   private ImageView couverture;
   private DatabaseHandler dialog_dbh;
   private long publicationDate;
   /**
    * This is the publication id, and it is also reused as the button's view id.
    */
   private int dialog_id;
   private String app_name;
   private String url_path;
   private String extract_path;
   private String local_path;
   private String local_file;
   private String local_extract;
   private String local_folder;
   private File zipFile;
   private File localFile;
   private File pdfFile;
   private File extractFile;
   private File samplePdfFile;
   private File local_folder_only;
   private String app_code;
   /**
    * button_flag is set on the first tap and is never cleared in this class, so a single dialog
    * starts at most one download.
    */
   private boolean button_flag = false;
   /**
    * is_extract is copied from the intent sent in onClick and read by launchPDFReaderActivity to
    * choose the file name and the "extract" extra.
    */
   private boolean is_extract = false;

   private FirebaseAnalytics mFirebaseAnalytics;

   public DialogDescription(Activity dialog_activity, Context context, int position, int dialog_id, ArrayList<String> coverUrlList, DatabaseHandler dialog_dbh, String app_code) {
      super(context);
      // The owner activity is set only when the context really is an Activity.
      if (context instanceof Activity)
         setOwnerActivity((Activity) context);

      mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      // requestWindowFeature must come before setContentView, or the framework throws.
      setContentView(R.layout.dialog_description_first);
      this.context = context;
      this.dialog_activity = dialog_activity;
      this.dialog_dbh = dialog_dbh;
      this.dialog_id = dialog_id;

      app_name = this.context.getResources().getString(R.string.dl_foldername);
      // The loader shows cover_loading while fetching and cover_notfound for an empty URI or a
      // failure, and caches in both memory and disk. RGB_565 uses 2 bytes per pixel instead of the
      // 4 of ARGB_8888.
      options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.cover_loading)
            .showImageForEmptyUri(R.drawable.cover_notfound)
            .showImageOnFail(R.drawable.cover_notfound)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

      // The "2" and "3" branches fill the same fields and differ only in the lookup.
      // getPublication takes the id alone, while getPublicationInCategory also filters by
      // app_code.
      if (this.context.getResources().getString(R.string.app_type).equals("2")) {
         Log.d("DIALOG ID", dialog_id + "");
         extract_path = this.dialog_dbh.getPublication(dialog_id).getSampleurl();
         url_path = this.dialog_dbh.getPublication(dialog_id).getDownloadurl();
         local_path = this.context.getApplicationContext().getFilesDir().toString() + File.separator + app_name +
               File.separator + this.context.getResources().getString(R.string.dl_folderdocs);
         // local_file is the last path segment of the download URL, and local_extract is the last
         // path segment of the sample URL.
         local_file = this.dialog_dbh.getPublication(dialog_id).getDownloadurl().substring(
               this.dialog_dbh.getPublication(dialog_id).getDownloadurl().lastIndexOf('/') + 1);
         local_extract = this.dialog_dbh.getPublication(dialog_id).getSampleurl().substring(
               this.dialog_dbh.getPublication(dialog_id).getSampleurl().lastIndexOf('/') + 1);
         // local_folder is the name of the download URL's grandparent directory. For example,
         // "a/b/42/full/doc.pdf" has parent "full" and grandparent "42", so local_folder is "42".
         local_folder_only = new File(this.dialog_dbh.getPublication(dialog_id).getDownloadurl());
         local_folder = local_folder_only.getParentFile().getParentFile().getName().toString();
      } else if (this.context.getResources().getString(R.string.app_type).equals("3")) {
         extract_path = this.dialog_dbh.getPublicationInCategory(dialog_id, app_code).getSampleurl();
         url_path = this.dialog_dbh.getPublicationInCategory(dialog_id, app_code).getDownloadurl();
         local_path = this.context.getApplicationContext().getFilesDir().toString() + File.separator + app_name +
               File.separator + this.context.getResources().getString(R.string.dl_folderdocs);
         local_file = this.dialog_dbh.getPublicationInCategory(dialog_id, app_code).getDownloadurl().substring(
               this.dialog_dbh.getPublicationInCategory(dialog_id, app_code).getDownloadurl().lastIndexOf('/') + 1);
         local_extract = this.dialog_dbh.getPublicationInCategory(dialog_id, app_code).getSampleurl().substring(
               this.dialog_dbh.getPublicationInCategory(dialog_id, app_code).getSampleurl().lastIndexOf('/') + 1);
         local_folder_only = new File(this.dialog_dbh.getPublicationInCategory(dialog_id, app_code).getDownloadurl());
         local_folder = local_folder_only.getParentFile().getParentFile().getName().toString();
      }

      this.app_code = app_code;

      Metrics mcs = new Metrics();
      // The diagonal value from Metrics picks one of four layouts, checked from the largest down.
      // At 9 or more, and at 6 or more, the button sits below the page count and right of the
      // cover with 30px margins. At 2 or more, it sits below the description with 15px margins.
      // Below 2, it takes the first placement with 15px margins. For example, 7.0 fails ">= 9",
      // takes the second branch, and gets no horizontal padding.
      double diagonale = mcs.getDiagonale(this.dialog_activity);

      rl = (RelativeLayout) this.findViewById(R.id.relativedialog);
      lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      int sdk_version = Build.VERSION.SDK_INT;

      if (diagonale >= 9) {
         lp.addRule(RelativeLayout.BELOW, R.id.pagescatalogue);
         lp.addRule(RelativeLayout.RIGHT_OF, R.id.couverturecatalogue);
         lp.setMargins(30, 30, 30, 30);
         button = new Button(this.context, null, R.drawable.black_buttons);
         button.setId(this.dialog_id);

         // setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
         // setBackgroundDrawable.
         if (sdk_version < android.os.Build.VERSION_CODES.JELLY_BEAN)
            button.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.white_buttons));
         else
            button.setBackground(this.context.getResources().getDrawable(R.drawable.white_buttons));

         button.setTextColor(Color.BLACK);
         button.setTextSize(20);
         button.setPadding(10, 10, 10, 10);
         button.setGravity(Gravity.CENTER);
         Log.d("DisplayMetrics", "TABLETTE 10 pouces");
      } else if (diagonale >= 6) {
         lp.addRule(RelativeLayout.BELOW, R.id.pagescatalogue);
         lp.addRule(RelativeLayout.RIGHT_OF, R.id.couverturecatalogue);
         lp.setMargins(30, 30, 30, 30);
         button = new Button(this.context, null, R.drawable.black_buttons);
         button.setId(this.dialog_id);

         if (sdk_version < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.white_buttons));
         } else {
            button.setBackground(this.context.getResources().getDrawable(R.drawable.white_buttons));
         }

         button.setTextColor(Color.BLACK);
         button.setTextSize(20);
         button.setPadding(0, 10, 0, 10);
         button.setGravity(Gravity.CENTER);
         Log.d("DisplayMetrics", "TABLETTE 7 pouces " + diagonale);
      } else if (diagonale >= 2) {
         lp.addRule(RelativeLayout.BELOW, R.id.descriptioncatalogue);
         lp.setMargins(15, 15, 15, 15);
         button = new Button(this.context, null, R.drawable.black_buttons);
         button.setId(this.dialog_id);

         if (sdk_version < android.os.Build.VERSION_CODES.JELLY_BEAN)
            button.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.white_buttons));
         else
            button.setBackground(this.context.getResources().getDrawable(R.drawable.white_buttons));

         button.setTextColor(Color.BLACK);
         button.setTextSize(20);
         button.setPadding(15, 15, 15, 15);
         button.setGravity(Gravity.CENTER);
         Log.d("DisplayMetrics", "SMARTPHONE 3 pouces");
      } else {
         lp.addRule(RelativeLayout.BELOW, R.id.pagescatalogue);
         lp.addRule(RelativeLayout.RIGHT_OF, R.id.couverturecatalogue);
         lp.setMargins(15, 15, 15, 15);
         button = new Button(this.context, null, R.drawable.black_buttons);
         button.setId(this.dialog_id);

         if (sdk_version < android.os.Build.VERSION_CODES.JELLY_BEAN)
            button.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.white_buttons));
         else
            button.setBackground(this.context.getResources().getDrawable(R.drawable.white_buttons));

         button.setTextColor(Color.BLACK);
         button.setTextSize(20);
         button.setPadding(15, 15, 15, 15);
         button.setGravity(Gravity.CENTER);
         Log.d("DisplayMetrics", "AUTRE SMARTPHONE / TABLETTE");
      }

      button.setLayoutParams(lp);
      button.setOnClickListener(this);
      rl.addView(button);

      // The candidate files all sit under local_path/local_folder. The dl_fulldocs folder holds
      // the zip, the downloaded file and the full PDF, and the dl_extractdocs folder holds the
      // extract and the sample PDF. The button label depends on which of these exist.
      zipFile = new File(local_path + File.separator + local_folder + File.separator +
            this.context.getResources().getString(R.string.dl_fulldocs) + File.separator +
            this.context.getResources().getString(R.string.local_zipname));
      localFile = new File(local_path + File.separator + local_folder + File.separator +
            this.context.getResources().getString(R.string.dl_fulldocs) + File.separator + local_file);
      pdfFile = new File(local_path + File.separator + local_folder + File.separator +
            this.context.getResources().getString(R.string.dl_fulldocs) + File.separator +
            this.context.getResources().getString(R.string.local_pdfname));
      extractFile = new File(local_path + File.separator + local_folder + File.separator +
            this.context.getResources().getString(R.string.dl_extractdocs) + File.separator + local_extract);
      samplePdfFile = new File(local_path + File.separator + local_folder + File.separator +
            this.context.getResources().getString(R.string.dl_extractdocs) + File.separator +
            this.context.getResources().getString(R.string.local_samplepdfname));

      // For type "2", a free publication (price 0) shows read only if a full-document file exists.
      // A paid one also accepts the extract or the sample PDF.
      if (this.context.getResources().getString(R.string.app_type).equals("2")) {
         if (this.dialog_dbh.getPublication(dialog_id).getPrice() == 0) {
            if (localFile.exists() || zipFile.exists() || pdfFile.exists()) {
               button.setText(this.context.getResources().getString(R.string.read_file));
            } else
               button.setText(this.context.getResources().getString(R.string.download));
         } else {
            if (localFile.exists() || extractFile.exists() || zipFile.exists() || samplePdfFile.exists()) {
               button.setText(this.context.getResources().getString(R.string.read_file));
            } else
               button.setText(this.context.getResources().getString(R.string.download));
         }
         setTitle(this.dialog_dbh.getPublication(dialog_id).getTitle());
         titre = (TextView) findViewById(R.id.titrecatalogue);
         titre.setText(this.dialog_dbh.getPublication(dialog_id).getTitle());

         couverture = (ImageView) findViewById(R.id.couverturecatalogue);
         // coverUrlList is indexed with position - 1, so position counts from 1. Position 1 shows
         // the first URL in the list.
         imageLoader.displayImage(coverUrlList.get(position - 1), couverture, options);

         soustitre = (TextView) findViewById(R.id.soustitrecatalogue);
         soustitre.setText(this.dialog_dbh.getPublication(dialog_id).getSubtitle());

         description = (TextView) findViewById(R.id.descriptioncatalogue);
         description.setText(Html.fromHtml(this.dialog_dbh.getPublication(dialog_id).getDescription(),
               null, new HtmlTagHandler()));

         pages = (TextView) findViewById(R.id.pagescatalogue);
         pages.setText(this.dialog_dbh.getPublication(dialog_id).getPages() + " pages");

         date = (TextView) findViewById(R.id.datecatalogue);
         publicationDate = this.dialog_dbh.getPublication(dialog_id).getDate();
      } else if (this.context.getResources().getString(R.string.app_type).equals("3")) {
         // For type "3", a connected category is checked against the full-document files.
         // Otherwise the extract, the zip or the sample PDF decides.
         if (this.dialog_dbh.isConnected(app_code)) {
            if (localFile.exists() || zipFile.exists() || pdfFile.exists()) {
               button.setText(this.context.getResources().getString(R.string.read_file));
            } else
               button.setText(this.context.getResources().getString(R.string.download));
         } else {
            if (extractFile.exists() || zipFile.exists() || samplePdfFile.exists()) {
               button.setText(this.context.getResources().getString(R.string.read_file));
            } else
               button.setText(this.context.getResources().getString(R.string.download));
         }

         setTitle(this.dialog_dbh.getPublicationInCategory(dialog_id, app_code).getTitle());
         titre = (TextView) findViewById(R.id.titrecatalogue);
         titre.setText(this.dialog_dbh.getPublicationInCategory(dialog_id, app_code).getTitle());

         couverture = (ImageView) findViewById(R.id.couverturecatalogue);
         imageLoader.displayImage(coverUrlList.get(position - 1), couverture, options);

         soustitre = (TextView) findViewById(R.id.soustitrecatalogue);
         soustitre.setText(this.dialog_dbh.getPublicationInCategory(dialog_id, app_code).getSubtitle());

         description = (TextView) findViewById(R.id.descriptioncatalogue);
         description.setText(Html.fromHtml(this.dialog_dbh.getPublicationInCategory(dialog_id, app_code).getDescription(),
               null, new HtmlTagHandler()));

         pages = (TextView) findViewById(R.id.pagescatalogue);
         pages.setText(this.dialog_dbh.getPublicationInCategory(dialog_id, app_code).getPages() + " pages");

         date = (TextView) findViewById(R.id.datecatalogue);
         publicationDate = this.dialog_dbh.getPublicationInCategory(dialog_id, app_code).getDate();
      }

      // Both branches set publicationDate before this conversion to display text.
      String convertedDate = new Dates().conversion(publicationDate);

      date.setText(convertedDate);

      // The receiver is registered on the host activity, not on the dialog's context, and onStop
      // unregisters it from that same activity.
      this.dialog_activity.registerReceiver(receiver, new IntentFilter(DownloadService.NOTIFICATION));
   }

   /**
    * This constructor only calls super and leaves every field at its default value.
    */
   public DialogDescription(Context context) {
      super(context);
   }

   @Override
   public void onClick(View v) {
      // The guard makes repeated taps do nothing once a download has been requested.
      if (!button_flag) {
         button_flag = true;

         Intent intent = new Intent(context, DownloadService.class);

         // checkextract tells the service whether to fetch the extract, and filename is the local
         // name matching that choice. For type "2", price alone decides.
         if (context.getResources().getString(R.string.app_type).equals("2")) {
            if (dialog_dbh.getPublication(dialog_id).getPrice() == 0) {
               intent.putExtra("checkextract", false);
               intent.putExtra("filename", local_file);
            } else {
               intent.putExtra("checkextract", true);
               intent.putExtra("filename", local_extract);
            }
         }

         if (context.getResources().getString(R.string.app_type).equals("3")) {
            // For type "3", a connected category or a zero price gets the full document. The price
            // here is read through getPublication, by id alone.
            if (dialog_dbh.isConnected(app_code) || dialog_dbh.getPublication(dialog_id).getPrice() == 0) {
               intent.putExtra("checkextract", false);
               intent.putExtra("filename", local_file);
            } else {
               intent.putExtra("checkextract", true);
               intent.putExtra("filename", local_extract);
            }
         }

         intent.putExtra("extractpath", extract_path);
         intent.putExtra("urlpath", url_path);
         intent.putExtra("filepath", local_path + File.separator + local_folder);
         // is_extract is read back from the intent, so it matches what the service was sent. It is
         // false when neither app_type branch put the extra.
         is_extract = intent.getBooleanExtra("checkextract", false);

         context.startService(intent);
      }
   }

   /**
    * The receiver reacts to DownloadService.NOTIFICATION broadcasts by comparing their "message"
    * extra with string resources.
    */
   private BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         Bundle extras = intent.getExtras();

         if (extras != null) {

            final String message = extras.getString("message");

            if (message.startsWith(context.getResources().getString(R.string.loading_percent)))
               button.setText(message);

            if ((context.getResources().getString(R.string.loading_percent) + " 100%").equals(message)) {
               Log.d("DEBUG ID DIALOG", "ID : " + button.getId());
               button.setText("Lire");
            }

            if (context.getResources().getString(R.string.loading_file).equals(message))
               button.setText("Chargement...");

            // Either opening message, for the full file or the extract, hands off to the reader.
            // Because the reader step dismisses the dialog, the button reset after it is the last
            // text the button gets.
            if (context.getResources().getString(R.string.opening_file).equals(message) ||
                  context.getResources().getString(R.string.opening_extract).equals(message)) {
               Log.d("DEBUG RECEIVER", message);

               launchPDFReaderActivity();
               button.setText("Lire");
            } else if (context.getResources().getString(R.string.plist_not_found).equals(message))
               Log.d("DEBUG RECEIVER", message);
         }
      }
   };

   /**
    * Starts PDFReaderAct with the file name, the extract flag, the folder, the catalogue id and
    * the app code, then closes the database and dismisses the dialog.
    */
   public void launchPDFReaderActivity() {
      Log.d("ACTIVITY", "Dans le launchPDFReaderActivity()");
      Intent intent = new Intent(this.dialog_activity, PDFReaderAct.class);

      // The file the tap downloaded: the full document, or the extract in its own folder.
      if (!is_extract) {
         // A name containing "archive.zip" is replaced by the local_pdfname resource. The field
         // itself is overwritten, so any later call passes the replaced name.
         if (local_file.contains("archive.zip")) {
            local_file = context.getResources().getString(R.string.local_pdfname);
         }
         intent.putExtra("filename", local_file);
      } else {
         // The extract name gets the same substitution, using local_samplepdfname instead.
         if (local_extract.contains("archive.zip")) {
            local_extract = context.getResources().getString(R.string.local_samplepdfname);
         }
         intent.putExtra("filename", local_extract);
      }

      intent.putExtra("extract", is_extract);
      intent.putExtra("filepath", local_path + File.separator + local_folder);
      intent.putExtra("catalogid", dialog_id);
      intent.putExtra("appcode", app_code);
      this.dialog_activity.startActivity(intent);
      // dismiss() runs onStop, which closes dialog_dbh again and unregisters the receiver.
      dialog_dbh.close();
      dismiss();
   }

   /**
    * onStart only calls through to the superclass.
    */
   @Override
   public void onStart() {
      super.onStart();
   }

   @Override
   protected void onStop() {
      // This removes the receiver that the constructor registered on dialog_activity, so
      // broadcasts no longer reach a dialog that has gone.
      this.dialog_activity.unregisterReceiver(receiver);
      dialog_dbh.close();
      super.onStop();
   }
}
