/*
 * Shows a downloaded PDF publication in a full-screen reader with a thumbnail strip, and routes
 * link taps in the document to page jumps, web pages, videos, media players, galleries, PDF lists
 * or a mail composer. onCreate builds the file path from intent extras and string resources, opens
 * the Document, and passes it to the PDFReader view and the PDFThumbView. It then wires up the
 * search bar and the toolbar. The two views report back through the listener methods, so page
 * changes, taps and edits stay in step between them. The annotation helpers share the m_set flag
 * and enable or disable the search controls while a drawing mode is on. onDestroy closes the views
 * before the document and then calls Global.RemoveTmp.
 */
package com.radaee.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.util.PDFGridItem;
import com.radaee.util.PDFGridView;
import com.radaee.util.PDFThumbView;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFViewThumb;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import quabedor.flippad.R;
import quabedor.flippad.activity.pdf.GalleryActivity;
import quabedor.flippad.activity.pdf.LinkWebView;
import quabedor.flippad.activity.pdf.MediaPlayerActivity;
import quabedor.flippad.activity.pdf.PDFNavListActivity;
import quabedor.flippad.activity.pdf.YouTubeActivity;
import quabedor.flippad.database.DatabaseHandler;

/**
 * Implements the reader and thumbnail listener interfaces itself, so every callback from PDFReader
 * and PDFThumbView arrives in this activity. It is also the click listener for the two search
 * buttons and the item listener for the file grid.
 */
public class PDFReaderAct extends AppCompatActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, PDFReader.PDFReaderListener, PDFViewThumb.PDFThumbListener {
    /**
     * Intent extra keys read in onCreate. KEY_CATALOG_ID and KEY_FILENAME must be present, because
     * their values are used without defaults.
     */
    public static final String KEY_PATH = "filepath";
    public static final String KEY_FILENAME = "filename";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_APP_CODE = "appcode";
    public static final String KEY_ISEXTRACT = "extract";
    public static final String KEY_CATALOG_ID = "catalogid";

    /**
     * Static so the static displayThumbs can reach it. Like m_thumb, bar_find and the animations,
     * it holds the views of the most recently created instance.
     */
    private static Toolbar toolbar;
    private Spinner views_Spinner;
    /**
     * Closed and set to null in onDestroy when non-null. onItemClick only acts on clicks that come
     * from this grid.
     */
    private PDFGridView m_vFiles = null;
    private PDFReader m_reader = null;
    private static PDFThumbView m_thumb = null;
    private RelativeLayout m_layout;

    /**
     * Created eagerly, so the null check in onDestroy always passes. onItemClick and InputPassword
     * close this same object and reopen it in place.
     */
    private Document m_doc = new Document();
    /**
     * Flipped by each mode helper, so true means a mode was switched on and not yet switched off.
     * onCancel, onEdit, onAct and onRemove force it back to false.
     */
    private boolean m_set = false;

    /**
     * Set by OnAnnotClicked and read by onEdit. The page comes from the vpage, and the note text
     * is read from and written to the annotation.
     */
    private Page.Annotation m_annot; // used when annotation is clicked;
    private PDFVPage m_annot_vpage; // used when annotation is clicked;

    private Button btn_edit;
    private Button btn_remove;
    private Button btn_save;
    private Button btn_cancel;
    private Button btn_sel;
    private Button btn_line;
    private Button btn_rect;
    private Button btn_oval;
    private Button btn_ink;
    private Button btn_prev;
    private Button btn_next;
    private Button btn_note;
    private Button btn_act;
    private Button btn_close;
    private InputMethodManager imm;
    private static RelativeLayout bar_find;
    private EditText txt_find;
    /**
     * Last query passed to PDFFindStart. When the text box still holds the same text, prev and
     * next continue that search instead of starting a new one.
     */
    private String str_find;

    private static Animation animationFadeIn;
    private static Animation animationFadeOut;

    /**
     * Filled in onCreate from the intent and the database. OnOpenURI later uses pathToPDF to find
     * the folder that relative media names are resolved against.
     */
    private String code_app, category, file_name, pathToPDF, titre, description;
    private boolean is_extract;

    /**
     * Maps outline titles to page indexes, filled by expand_outline. LinkedHashMap keeps outline
     * order for the summary dialog. A repeated title keeps its first position but takes the page
     * of its last occurrence.
     */
    private Map<String, Integer> listItems = new LinkedHashMap<String, Integer>();
    /**
     * Markers that may be embedded in link URIs. OnOpenURI removes every occurrence of the first
     * marker it finds before classifying the link.
     */
    private String btn_TypeWeb = "&buttonTypeWeb";
    private String btn_TypePlay = "&buttonTypePlay";

    /**
     * Set up in onCreate and passed to DatabaseHandler.initializeInstance. It provides the
     * publication title and description for the catalog id.
     */
    DatabaseHandler dbh;

    /**
     * The reader moved to a new page, so the thumbnail strip scrolls to match.
     */
    @Override
    public void OnPageChanged(int pageno) {
        m_thumb.thumbGotoPage(pageno);
    }

    /**
     * A thumbnail was tapped, so the reader jumps to that page.
     */
    @Override
    public void OnPageClicked(int pageno) {
        m_reader.PDFGotoPage(pageno);
    }

    /**
     * A page was edited, so its thumbnail is redrawn.
     */
    @Override
    public void OnPageModified(int pageno) {
        m_thumb.thumbUpdatePage(pageno);
    }

    /**
     * Classifies a tapped link by prefix, in this order: page jump, YouTube popup to the web view,
     * YouTube popup to the player, file popup, embed, www, mailto, remote .pdf, then anything
     * else. The longer "popup:youtubeID" must be tested before plain "popup:", or video links
     * would be treated as file names. A null url does nothing.
     */
    @Override
    public void OnOpenURI(String url) {
        if (url != null) {

            // Prepared for the web view and reused by every branch that falls back to opening a
            // URL.
            Intent intent = new Intent(PDFReaderAct.this, LinkWebView.class);
            Log.d("PDFReaderAct URI", url);

            // Example: "popup:clip.mp3&buttonTypePlay" becomes "popup:clip.mp3", which then
            // matches the popup branch below.
            if (url.contains(btn_TypeWeb)) {
                url = url.replace(btn_TypeWeb, "");
                Log.d("LOGOLOG", "Passe btn_TypeWeb " + url);
            } else if (url.contains(btn_TypePlay)) {
                url = url.replace(btn_TypePlay, "");
                Log.d("LOGOLOG", "Passe btn_TypePlay " + url);
            }

            // Link pages are one-based and reader pages are zero-based, so "#page=3" calls
            // PDFGotoPage(2). Any text after the prefix that is not a number throws
            // NumberFormatException.
            if (url.startsWith("#page=")) {
                String str_page = url.replace("#page=", "");
                m_reader.PDFGotoPage(Integer.parseInt(str_page) - 1);
                Log.d("LOGOLOG", "Passe #page " + str_page);
            } else if (url.startsWith("openPopupWithContent:youtubeID")) {
                // Turns the id after the prefix into a full watch URL for the web view.
                // "popup:youtubeID=abc" below instead hands just "abc" to YouTubeActivity.
                String str_video = url.replace("openPopupWithContent:youtubeID=", "http://www.youtube.com/watch?v=");
                intent.putExtra("url", str_video);
                startActivity(intent);
                Log.d("LOGOLOG", "Passe openpopup " + str_video);
            } else if (url.startsWith("popup:youtubeID")) {
                String str_video = url.replace("popup:youtubeID=", "");
                Intent intent_video = new Intent(this, YouTubeActivity.class);
                intent_video.putExtra("url", str_video);
                startActivity(intent_video);
                Log.d("LOGOLOG", "Passe popup " + str_video);
            } else if (url.startsWith("popup:")) {
                String str_file = url.replace("popup:", "");
                // An .mp3 name is resolved against the PDF's folder. With pathToPDF
                // "/x/docs/a.pdf", "popup:song.mp3" plays "/x/docs/song.mp3".
                if (str_file.endsWith(".mp3")) {
                    Intent intent_playMedia = new Intent(PDFReaderAct.this, MediaPlayerActivity.class);
                    Log.d("DEBUG MP3", "URL : " + str_file);
                    // Everything before the last '/' of pathToPDF, so pathToPDF must contain a
                    // '/'.
                    String pdf_folder = pathToPDF.substring(0, pathToPDF.lastIndexOf('/'));
                    String last_filename = pdf_folder + File.separator + str_file;
                    Log.d("DEBUG MP3", "str_folder : " + last_filename);
                    // A name such as "../b.mp3" resolves outside the PDF's folder, fails this
                    // check, and nothing is opened.
                    if (isInFolder(pdf_folder, new File(last_filename))) {
                        intent_playMedia.putExtra("media", last_filename);
                        startActivity(intent_playMedia);
                    }
                } else {
                    // When the name resolves to an existing folder inside the PDF's folder, it is
                    // treated as a media folder. Anything else is handed to the web view as a URL.
                    String pdf_folder = pathToPDF.substring(0, pathToPDF.lastIndexOf('/'));
                    // Relative folder name under the PDF's folder. Example: "popup:photos" with
                    // pathToPDF "/x/docs/a.pdf" gives "/x/docs/photos".
                    String str_folder = pdf_folder + File.separator + str_file;
                    File f_media = new File(str_folder);
                    if (isInFolder(pdf_folder, f_media) && f_media.isDirectory()) {
                        FilesTypeForFolder(f_media);
                        // Names of the files directly in the folder, without ".DS_Store", passed
                        // to the opened activity as the "files" extra.
                        ArrayList<String> files = getFilesForFolder(f_media);
                        getFilesForFolder(f_media);

                        // 1 means the last recognized file in the listing was an image, 2 means it
                        // was a PDF, and 0 means there was neither.
                        int files_type = FilesTypeForFolder(f_media);
                        Intent intent_media = null;

                        if (files_type == 1) {
                            intent_media = new Intent(PDFReaderAct.this, GalleryActivity.class);
                        } else if (files_type == 2) {
                            intent_media = new Intent(PDFReaderAct.this, PDFNavListActivity.class);
                        }
                        // Folder without images or PDFs: nothing to open
                        if (intent_media != null) {
                            // The receiving activity gets the absolute folder path and the file
                            // name list.
                            intent_media.putExtra("path", str_folder);
                            intent_media.putExtra("files", files);
                            startActivity(intent_media);
                        }
                        Log.d("LOGOLOG", "FIRST");
                    } else {
                        // Not a folder inside the PDF's folder, so the popup text is opened as a
                        // URL in the web view.
                        intent.putExtra("url", str_file);
                        startActivity(intent);
                        Log.d("LOGOLOG", "SECOND");
                    }

                    Log.d("LOGOLOG", "Passe popup " + str_file);
                }

            } else if (url.startsWith("embed:")) {
                // Resolved like a popup folder. Only the folder path is passed on, and the PDF
                // list activity builds its own listing.
                String str_embed = url.replace("embed:", "");
                String pdf_folder = pathToPDF.substring(0, pathToPDF.lastIndexOf('/'));
                String str_folder = pdf_folder + File.separator + str_embed;
                File f_media = new File(str_folder);
                // An embed target must be an existing folder inside the PDF's folder to open as a
                // PDF list. Otherwise the raw text is tried as a web URL.
                if (isInFolder(pdf_folder, f_media) && f_media.isDirectory()) {
                    // Only prints the names of every file below the folder to standard output. It
                    // does not change what is opened.
                    listFilesForFolder(f_media);

                    Intent intent_media = new Intent(PDFReaderAct.this, PDFNavListActivity.class);
                    intent_media.putExtra("path", str_folder);
                    startActivity(intent_media);
                } else {
                    intent.putExtra("url", str_embed);
                    startActivity(intent);
                }

                Log.d("LOGOLOG", "Passe embed " + str_embed);

            } else if (url.startsWith("www.")) {
                String str_www = url.replace("www.", "http://www.");
                intent.putExtra("url", str_www);
                startActivity(intent);
                Log.d("LOGOLOG", "Passe www. " + str_www);
            } else if (url.startsWith("mailto:")) {
                // Only apps that accept message/rfc822 are offered. The text after "mailto:"
                // becomes the single recipient, and the subject and body come from string
                // resources.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{url.replace("mailto:", "")});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getApplicationContext().getResources().getString(R.string.mail_subject));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getApplicationContext().getResources().getString(R.string.mail_body));
                // The chooser throws ActivityNotFoundException when no mail app exists, and a
                // toast reports it instead.
                try {
                    startActivity(Intent.createChooser(emailIntent, getApplicationContext().getResources().getString(R.string.mail_send)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(PDFReaderAct.this, getApplicationContext().getResources().getString(R.string.mail_noclient), Toast.LENGTH_SHORT).show();
                }
                Log.d("LOGOLOG", "Passe mailto: " + url);

            } else if (url.endsWith(".pdf")) {
                // A remote PDF is wrapped in an online viewer URL so the web view can display it.
                // The original URL is appended unencoded.
                String str_pdf = "http://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
                intent.putExtra("url", str_pdf);
                startActivity(intent);
                Log.d("LOGOLOG", "Passe PDF onlige " + str_pdf);
            } else {
                // Any other text, including a full http URL, goes to the web view unchanged.
                intent.putExtra("url", url);
                startActivity(intent);
                Log.d("LOGOLOG", "Passe dans le else " + url);
            }
        }
    }

    /**
     * Called with null when no annotation is hit. Search is disabled while an annotation is
     * selected and re-enabled when the selection clears, and PDFPerformAnnot runs the annotation's
     * action at once.
     */
    @Override
    public void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot) {
        m_annot_vpage = vpage;
        m_annot = annot;
        btn_prev.setEnabled(annot == null);
        btn_next.setEnabled(annot == null);
        txt_find.setEnabled(annot == null);
        m_reader.PDFPerformAnnot();
    }

    /**
     * Shown after a text selection ends. The chosen radio button decides whether the text is
     * copied or marked up, and both paths end by calling onSelect, which leaves selection mode.
     */
    @Override
    public void OnSelectEnd(final String sel_text) {
        LinearLayout textLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dlg_text, null);
        final RadioGroup rad_group = (RadioGroup) textLayout.findViewById(R.id.rad_group);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Copying needs no write access, so it is checked before PDFCanSave.
                if (rad_group.getCheckedRadioButtonId() == R.id.rad_copy) {
                    Toast.makeText(PDFReaderAct.this, "todo copy text:" + sel_text, Toast.LENGTH_SHORT).show();
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Radaee", sel_text);
                    clipboard.setPrimaryClip(clip);
                } else if (m_reader.PDFCanSave()) {
                    boolean success = false;
                    // Markup types passed to PDFSetSelMarkup: highlight 0, underline 1, strikeout
                    // 2, squiggly 4.
                    if (rad_group.getCheckedRadioButtonId() == R.id.rad_highlight)
                        success = m_reader.PDFSetSelMarkup(0);
                    else if (rad_group.getCheckedRadioButtonId() == R.id.rad_underline)
                        success = m_reader.PDFSetSelMarkup(1);
                    else if (rad_group.getCheckedRadioButtonId() == R.id.rad_strikeout)
                        success = m_reader.PDFSetSelMarkup(2);
                    else if (rad_group.getCheckedRadioButtonId() == R.id.rad_squiggly)
                        success = m_reader.PDFSetSelMarkup(4);
                    // Also reached when no markup radio button is checked, because success stays
                    // false.
                    if (success == false)
                        Toast.makeText(PDFReaderAct.this, "add annotation failed!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PDFReaderAct.this, "can't write or encrypted!", Toast.LENGTH_SHORT).show();
                }
                // Flips m_set and calls PDFSetSelect to end the selection mode that produced this
                // dialog. Cancel only dismisses the dialog and skips this call.
                onSelect();
                dialog.dismiss();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle("Process selected text");
        // The dialog can only be closed with its buttons, so OK or Cancel always runs.
        builder.setCancelable(false);
        builder.setView(textLayout);
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window pixel format is set before any content is shown.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Must run before the Document below is opened.
        Global.Init(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        // A missing catalog id extra throws NullPointerException, and a non-numeric one throws
        // NumberFormatException.
        int PdfCatalogId = Integer.parseInt(getIntent().getExtras().get(KEY_CATALOG_ID).toString());

        code_app = intent.getStringExtra(KEY_APP_CODE);
        category = intent.getStringExtra(KEY_CATEGORY);
        // Spaces become hyphens to match the stored file name, so "My File.pdf" becomes
        // "My-File.pdf".
        file_name = intent.getStringExtra(KEY_FILENAME).replace(" ", "-");
        is_extract = intent.getBooleanExtra(KEY_ISEXTRACT, false);

        dbh = new DatabaseHandler(this);
        DatabaseHandler.initializeInstance(dbh, this);

        // Two separate lookups of the same publication, one for the title used when sharing and
        // one for the description.
        titre = dbh.getPublication(PdfCatalogId).getTitle();
        description = dbh.getPublication(PdfCatalogId).getDescription();

        // pathToPDF is built for app types 1 to 4. The extract flag chooses between the full and
        // extract download folders.
        if (getResources().getString(R.string.app_type).equals("1") || getResources().getString(R.string.app_type).equals("2") || getResources().getString(R.string.app_type).equals("3") || getResources().getString(R.string.app_type).equals("4")) {

            // Example: path "/data/app", full-docs folder "full" and file "a.pdf" give
            // "/data/app/full/a.pdf".
            if (!is_extract) {
                pathToPDF = intent.getStringExtra(KEY_PATH) + File.separator + getResources().getString(R.string.dl_fulldocs) + File.separator + file_name;
            } else {
                pathToPDF = intent.getStringExtra(KEY_PATH) + File.separator + getResources().getString(R.string.dl_extractdocs) + File.separator + file_name;
            }
        }

        // pathToPDF is only assigned above for app types 1 to 4, so those are the app types this
        // code expects.
        File f = new File(pathToPDF);
        // A missing file falls back to the bundled default for app types 2 and 3 only: the full
        // PDF, or the sample PDF for extracts. Types 1 and 4 keep the missing path, and the open
        // below then fails.
        if (!f.exists()) { // vérifie si fichier existe
            // sinon utilise le pdf local par défaut
            if (getResources().getString(R.string.app_type).equals("2")) {
                if (!is_extract) {
                    pathToPDF = intent.getStringExtra(KEY_PATH) + File.separator + getResources().getString(R.string.dl_fulldocs) + File.separator + getResources().getString(R.string.local_pdfname);
                } else {
                    pathToPDF = intent.getStringExtra(KEY_PATH) + File.separator + getResources().getString(R.string.dl_extractdocs) + File.separator + getResources().getString(R.string.local_samplepdfname);
                }
            } else if (getResources().getString(R.string.app_type).equals("3")) {
                if (!is_extract) {
                    pathToPDF = intent.getStringExtra(KEY_PATH) + File.separator + getResources().getString(R.string.dl_fulldocs) + File.separator + getResources().getString(R.string.local_pdfname);
                } else {
                    pathToPDF = intent.getStringExtra(KEY_PATH) + File.separator + getResources().getString(R.string.dl_extractdocs) + File.separator + getResources().getString(R.string.local_samplepdfname);
                }
            }
        }

        Log.d("PATH TO PDF", pathToPDF);

        // Opened with an empty password, so only unencrypted files load here. A file that does not
        // open (missing, damaged or encrypted) closes the reader.
        if (m_doc.Open(pathToPDF, "") != 0) {//non-encrypted
            // return skips the rest of setup, so no view is ever given a document that did not
            // open.
            finish();
            return;
        }

        // Utilise Inflater afin de récupérer l'inflate R.layout.reader
        m_layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.reader, null);
        // The views are looked up in the inflated layout before it becomes the content view, so
        // they can be set up first.
        m_reader = (PDFReader) m_layout.findViewById(R.id.view);
        m_thumb = (PDFThumbView) m_layout.findViewById(R.id.thumbs);

        // Passing this as the listener routes page, link, annotation and selection events to the
        // callbacks above.
        m_reader.PDFOpen(m_doc, false, this);

		/* ***************************** Search Bar ********************************** */
        bar_find = (RelativeLayout) m_layout.findViewById(R.id.bar_find);
        // The search field and its prev and next buttons live inside bar_find, and both buttons
        // report to onClick.
        txt_find = (EditText) bar_find.findViewById(R.id.txt_find);
        btn_prev = (Button) bar_find.findViewById(R.id.btn_prev);
        btn_prev.setOnClickListener(this);
        btn_next = (Button) bar_find.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

        // Focus on the search field shows the soft keyboard, and losing focus hides it using
        // bar_find's window.
        txt_find.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) { // If seulement quand on a choppé le focus
                    displaySoftKeyboard(PDFReaderAct.this, imm);
                }
                else
                    hideSoftKeyboard(PDFReaderAct.this, imm, bar_find);
            }
        });

        // Si touche l'écran on cache la barre de recherche
        m_reader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                bar_find.setVisibility(View.GONE);
                hideSoftKeyboard(PDFReaderAct.this, imm, bar_find);
                // Returning false lets the reader still handle the touch for scrolling and taps
                // after the search bar is hidden.
                return false;
            }
        });

        txt_find.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event of Enter or D-pad center runs onFindNext, so one press
                // searches once. Returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
                    onFindNext();
                    return true;
                }
                return false;
            }
        });

		/* *********************** Bouton Affichage Thumbnails ******************************* */
        animationFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.short_fade_in);
        // Loaded once and shared through static fields with displayThumbs.
        animationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.short_fade_out);

        // The thumbnails start hidden, like the toolbar below. displayThumbs only toggles when
        // both have the same visibility.
        m_thumb.setVisibility(View.GONE);

        // Opened on the reader's document, so thumbnails and reader show the same pages.
        m_thumb.thumbOpen(m_reader.PDFGetDoc(), this);

        bar_find.setVisibility(View.GONE);

        // findViewById on the activity only finds the toolbar after this call.
        setContentView(m_layout);
        // Quand le layout est affiché
        toolbar = (Toolbar) findViewById(R.id.toolbarReader);

        if (toolbar != null){
            // The built-in title is hidden and an up arrow is shown on the toolbar.
            setSupportActionBar(toolbar); // on affiche le toolbar
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Remplace l'icône action_bar automatique
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Starts hidden so that its state matches the thumbnails. displayThumbs shows or hides
        // both together.
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Every item also falls through to super.onOptionsItemSelected, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            // Shares the publication title followed by a share-link string as plain text through a
            // chooser.
            case R.id.btn_share:
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, titre + " " + getResources().getText(R.string.share_link));
                i.setType("text/plain");
                startActivity(Intent.createChooser(i, getResources().getText(R.string.share_app)));
                break;
            case R.id.btn_search:
                // Toggles the search bar with a fade. Touching the reader also hides it, as set up
                // in onCreate.
                if (bar_find.getVisibility() == View.GONE) {
                    Animation slideDown = AnimationUtils.loadAnimation(PDFReaderAct.this, R.anim.short_fade_in);
                    bar_find.startAnimation(slideDown);
                    bar_find.setVisibility(View.VISIBLE);
                } else if (bar_find.getVisibility() == View.VISIBLE) {
                    Animation slideUp = AnimationUtils.loadAnimation(PDFReaderAct.this, R.anim.short_fade_out);
                    bar_find.startAnimation(slideUp);
                    bar_find.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_index:
                // Fills listItems from the outline tree. Outline titles already there from earlier
                // clicks are overwritten with the same pages.
                expand_outline(m_doc.GetOutlines());
                Log.d("APRES", "test : " + listItems.keySet().size());
                // With an empty map this is a one-element array holding null, but the items are
                // only used when the map is non-empty.
                final CharSequence[] items = listItems.keySet().toArray(new CharSequence[1]);
                Log.d("APRES", "test : " + items);
                AlertDialog.Builder summary = new AlertDialog.Builder(this);
                if (listItems.keySet().size() != 0) {
                    summary.setTitle(R.string.s_summary);
                    summary.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // The key objects in items are the map's own titles, so the lookup
                            // finds the page for the tapped row.
                            int value = listItems.get(items[item]);
                            m_reader.PDFGotoPage(value);
                        }
                    });
                } else
                    summary.setTitle(R.string.s_summary_empty);
                AlertDialog alert = summary.create();
                alert.show();
                break;
            case R.id.btn_about:

                // Theme wrapper chosen by API level (Holo from API 11)
                final Context infosTheme;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    infosTheme = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                } else {
                    infosTheme = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
                }

                // Client and credit texts are resource strings rendered as HTML.
                View dlgViewInfos = getLayoutInflater().inflate(R.layout.dialog_infos, null);
                ImageView logoF = (ImageView) dlgViewInfos.findViewById(R.id.infos_logo);
                TextView flippadTitle = (TextView) dlgViewInfos.findViewById(R.id.infos_flippad_title);
                TextView flispadClient = (TextView) dlgViewInfos.findViewById(R.id.infos_flippad_client);
                flispadClient.setText(Html.fromHtml(getResources().getString(R.string.infos_flippad_client)));
                TextView flippadCredits = (TextView) dlgViewInfos.findViewById(R.id.infos_flippad_credits);
                flippadCredits.setText(Html.fromHtml(getResources().getString(R.string.infos_flippad_credits)));
                // Shows the logo if the layout supplies a drawable. Otherwise the text title is
                // shown in its place.
                if (logoF.getDrawable() == null) {
                    logoF.setVisibility(View.GONE);
                } else {
                    flippadTitle.setVisibility(View.GONE);
                }

                // Built on a Holo light dialog theme, with a single OK button that only closes the
                // dialog.
                AlertDialog.Builder aboutDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
                aboutDialogBuilder.setPositiveButton(android.R.string.ok, null)
                        .setIcon(R.mipmap.ic_launcher).setView(dlgViewInfos)
                        .setCancelable(true)
                        .create()
                        .show();

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The grid, the thumbnails and the reader are closed before the document they display.
     * Global.RemoveTmp then runs before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (m_vFiles != null) {
            m_vFiles.close();
            m_vFiles = null;
        }
        if (m_thumb != null) {
            m_thumb.thumbClose();
            m_thumb = null;
        }
        if (m_reader != null) {
            m_reader.PDFClose();
        }
        if (m_doc != null) {
            m_doc.Close();
        }
        Global.RemoveTmp();
        super.onDestroy();
    }

    /**
     * Asks for a password and reopens m_doc through gitem.open_doc. 0 starts the views, -1 asks
     * again, and any other code closes the activity. Cancel only dismisses the dialog.
     */
    private void InputPassword(final PDFGridItem gitem) {
        LinearLayout inputServer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dlg_password, null);
        final EditText tpassword = (EditText) inputServer.findViewById(R.id.txt_password);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String password = tpassword.getText().toString();
                // The previous document must be closed before the same object is reopened.
                m_doc.Close();
                int open_err = gitem.open_doc(m_doc, password);
                switch (open_err) {
                    case 0://password ok, need re-initialize document.
                        InitView();
                        break;
                    case -1://password error.
                        InputPassword(gitem);
                        break;
                    case -2://encryption handler unknown
                    case -3://encryption method not supported
                    default:
                        finish();
                        break;
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setTitle("Input Password");
        builder.setCancelable(false);
        builder.setView(inputServer);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Gives the freshly opened document a cache file under Global.tmp_path. It then reattaches the
     * reader and thumbnails to it and sets the layout as content again.
     */
    private void InitView() {//pdf is OK
        m_doc.SetCache(Global.tmp_path + "/temp.dat");
        views_Spinner.setSelection(Global.def_view);

        m_reader.PDFOpen(m_doc, false, this);

        m_thumb.thumbOpen(m_reader.PDFGetDoc(), this);
        setContentView(m_layout);
    }

    /**
     * Folders are entered in the grid. A PDF is opened into m_doc with no password, and the result
     * code decides whether to show it, ask for a password or finish.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == m_vFiles) {//item clicked in file list
            PDFGridItem gitem = (PDFGridItem) (view);
            if (gitem.is_dir()) {//it's a subfolder item, go into this folder
                m_vFiles.PDFGotoSubdir(gitem.get_name());
            } else//it's a pdf file item, open pdf file
            {
                m_doc.Close();
                int open_err = gitem.open_doc(m_doc, null);
                switch (open_err) {
                    case 0://no password required, need initialize document.
                        InitView();
                        break;
                    case -1://password required
                        InputPassword(gitem);
                        break;
                    case -2://encryption handler unknown
                    case -3://encryption method not supported
                    default:
                        finish();
                        break;
                }
            }
        }
    }

    /**
     * Flips m_set and asks the reader to toggle text selection mode.
     */
    private void onSelect() {
        m_set = !m_set;
        m_reader.PDFSetSelect();
    }

    /**
     * Passes 0 when m_set turns true and 1 when it turns false. All helpers share the flag, so
     * onInk followed by onRect calls PDFSetInk(0) and then PDFSetRect(1).
     */
    private void onInk() {
        m_set = !m_set;
        if (m_set)
            m_reader.PDFSetInk(0);
        else
            m_reader.PDFSetInk(1);
    }

    private void onRect() {
        m_set = !m_set;
        if (m_set)
            m_reader.PDFSetRect(0);
        else
            m_reader.PDFSetRect(1);
        // Search stays disabled while rectangle mode is on, and is re-enabled when the flag flips
        // back.
        btn_prev.setEnabled(!m_set);
        btn_next.setEnabled(!m_set);
        txt_find.setEnabled(!m_set);
    }

    private void onOval() {
        m_set = !m_set;
        if (m_set)
            m_reader.PDFSetEllipse(0);
        else
            m_reader.PDFSetEllipse(1);
        // Same as onRect: the search controls follow the shared flag.
        btn_prev.setEnabled(!m_set);
        btn_next.setEnabled(!m_set);
        txt_find.setEnabled(!m_set);
    }

    /**
     * Calls PDFSetNote with no argument, then flips the shared flag.
     */
    private void onNote() {
        m_reader.PDFSetNote();
        m_set = !m_set;
    }

    private void onLine() {
        m_set = !m_set;
        if (m_set)
            m_reader.PDFSetLine(0);
        else
            m_reader.PDFSetLine(1);
    }

    /**
     * Ends whatever mode is active and forces the flag and the search controls back to their idle
     * state.
     */
    private void onCancel() {
        m_reader.PDFCancel();
        m_set = false;
        btn_prev.setEnabled(true);
        btn_next.setEnabled(true);
        txt_find.setEnabled(true);
    }

    /**
     * Same query: PDFFind(-1) steps back to the previous match. New non-empty query: the search
     * restarts and the first PDFFind(1) goes forward. An empty new query does nothing.
     */
    private void onFindPrev() {
        String str = txt_find.getText().toString();
        if (str_find != null && str != null && str.compareTo(str_find) == 0)
            m_reader.PDFFind(-1);
        else if (str != null && str.length() > 0) {
            // The two false arguments are passed unchanged to the reader's search start.
            m_reader.PDFFindStart(str, false, false);
            m_reader.PDFFind(1);
            str_find = str;
        }
    }

    /**
     * Same as onFindPrev, except that a repeated query steps forward with PDFFind(1).
     */
    private void onFindNext() {
        String str = txt_find.getText().toString();
        if (str_find != null && str != null && str.compareTo(str_find) == 0)
            m_reader.PDFFind(1);
        else if (str != null && str.length() > 0) {
            m_reader.PDFFindStart(str, false, false);
            m_reader.PDFFind(1);
            str_find = str;
        }
    }

    /**
     * Edits the popup subject and text of the clicked annotation. It needs OnAnnotClicked to have
     * stored a page view with a loaded page, and returns without a dialog otherwise.
     */
    private void onEdit() {
        LinearLayout editLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dlg_note, null);
        final EditText txt_subj = (EditText) editLayout.findViewById(R.id.txt_subj);
        final EditText txt_content = (EditText) editLayout.findViewById(R.id.txt_content);
        final Page ppage = m_annot_vpage != null ? m_annot_vpage.GetPage() : null;
        if (ppage == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String subj = txt_subj.getText().toString();
                String text = txt_content.getText().toString();
                // Writes the popup subject and text before PDFEndAnnot releases the annotation.
                m_annot.SetPopupSubject(subj);
                m_annot.SetPopupText(text);
                dialog.dismiss();
                m_reader.PDFEndAnnot();
                m_set = false;
                btn_prev.setEnabled(true);
                btn_next.setEnabled(true);
                txt_find.setEnabled(true);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons end the annotation and reset the mode flag and the search controls,
                // whether or not anything was saved.
                dialog.dismiss();
                m_reader.PDFEndAnnot();
                m_set = false;
                btn_prev.setEnabled(true);
                btn_next.setEnabled(true);
                txt_find.setEnabled(true);
            }
        });
        builder.setTitle("Note Content");
        builder.setCancelable(false);
        builder.setView(editLayout);
        // The fields are filled with the annotation's current subject and text before the dialog
        // is shown.
        txt_subj.setText(m_annot.GetPopupSubject());
        txt_content.setText(m_annot.GetPopupText());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs the selected annotation's action and then resets the editing state.
     */
    private void onAct() {
        m_reader.PDFPerformAnnot();
        m_set = false;
        btn_prev.setEnabled(true);
        btn_next.setEnabled(true);
        txt_find.setEnabled(true);
    }

    /**
     * Removes the selected annotation from the page, then resets the flag and the search controls.
     */
    private void onRemove() {
        m_reader.PDFRemoveAnnot();
        m_set = false;
        btn_prev.setEnabled(true);
        btn_next.setEnabled(true);
        txt_find.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        {
            // Only the two search buttons register this listener in onCreate.
            switch (v.getId()) {
                case R.id.btn_prev:
                    onFindPrev();
                    break;
                case R.id.btn_next:
                    onFindNext();
                    break;
            }
        }
    }


    /**
     * Font delegate that provides no external font.
     */
    private class MyFontDelegate implements Document.PDFFontDelegate {
        /**
         * Reports no external font: the length is set to 0 and null is returned for any request.
         */
        @Override
        public String GetExtFont(String name, String char_set, int flags, int[] length) {
            length[0] = 0;
            return null;
        }
    }

    /**
     * JavaScript, sound, 3D, movie and attachment actions are accepted and do nothing.
     */
    @Override
    public void OnOpenJS(String code) {
    }

    @Override
    public void OnOpenSound(final int[] data, final String mime) {
    }

    @Override
    public void OnOpen3D(final String ap_name) {
    }

    @Override
    public void OnOpenMovie(final String ap_name) {
    }

    @Override
    public void OnOpenAttachment(final String ap_name) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu resource matches the app_color string. Any other value adds no items but still
        // returns true, so the menu is shown empty.
        if (getString(R.string.app_color).equals("white")) {
            inflater.inflate(R.menu.menu_pdf_white, menu);
        } else if (getString(R.string.app_color).equals("black")) {
            inflater.inflate(R.menu.menu_pdf_black, menu);
        } else if (getString(R.string.app_color).equals("grey")) {
            inflater.inflate(R.menu.menu_pdf_grey, menu);
        }
        return true;
    }

    /**
     * Rebuilds the options menu so onCreateOptionsMenu runs again.
     */
    public void onPageSelected(int page_index) {
        invalidateOptionsMenu();
    }

    /**
     * Cache des outils pour le clavier
     */

    public static void hideSoftKeyboard(Activity activity, InputMethodManager imm, RelativeLayout relative) {


        // Fetches the input manager from the activity and hides the keyboard of the window that
        // holds relative. The imm argument is not read.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(relative.getWindowToken(), 0);
    }

    public static void displaySoftKeyboard(Activity activity, InputMethodManager imm) {

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example by
        // hideSoftKeyboard.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Needs onCreate to have run, because it reads the static views. Both views fade out when both
     * are visible and fade in when both are gone. A mixed state is left unchanged.
     */
    public static void displayThumbs() {
        if (m_thumb.getVisibility() == View.VISIBLE && toolbar.getVisibility() == View.VISIBLE) {

            m_thumb.startAnimation(animationFadeOut);
            m_thumb.setVisibility(View.GONE);
            toolbar.startAnimation(animationFadeOut);
            toolbar.setVisibility(View.GONE);

        } else if (m_thumb.getVisibility() == View.GONE && toolbar.getVisibility() == View.GONE) {

            m_thumb.startAnimation(animationFadeIn);
            m_thumb.setVisibility(View.VISIBLE);
            toolbar.startAnimation(animationFadeIn);
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Walks one level of siblings in a loop and recurses into each child. The order added is
     * parent, its subtree, then the next sibling, so a tree A(A1), B gives A, A1, B.
     */
    public void expand_outline(final Document.Outline ol) {
        Document.Outline cur = ol;
        while (cur != null) {

            String title = cur.GetTitle();
            // The outline destination is used as a zero-based page index by PDFGotoPage in the
            // summary dialog.
            int ix = cur.GetDest();
            listItems.put(title, ix);

            final Document.Outline child = cur.GetChild();
            final Document.Outline next = cur.GetNext();
            cur = next;

            if (child != null) {
                expand_outline(child);
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is added so
     * that "/a/docs2/x" is not treated as inside "/a/docs". Any IOException returns false.
     */
    private static boolean isInFolder(String folder, File file) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * folder must be an existing directory, because listFiles returns null otherwise and the loop
     * throws.
     */
    public void listFilesForFolder(final File folder) {
        for (final File fileEntry : folder.listFiles()) {
            if (fileEntry.isDirectory()) {
                listFilesForFolder(fileEntry);
            } else {
                System.out.println(fileEntry.getName());
            }
        }
    }


    /**
     * Example: a folder listing a.png and then b.pdf returns 2, and the reverse order returns 1.
     * The suffix check is case-sensitive, so "A.JPG" is not counted.
     */
    public int FilesTypeForFolder(final File folder) {
        int type = 0;
        for (final File fileEntry : folder.listFiles()) {
            if (fileEntry.isDirectory()) {
                FilesTypeForFolder(fileEntry);
            } else if (fileEntry.getName().endsWith(".jpg") || fileEntry.getName().endsWith(".jpeg") || fileEntry.getName().endsWith(".png")) {
                type = 1; // Fichiers medias
            } else if (fileEntry.getName().endsWith(".pdf")) {
                type = 2; // Fichiers PDFs
            }
        }
        return type;
    }

    /**
     * Returns the names of files directly in folder, in listFiles order and without ".DS_Store".
     * Names only are returned, with no paths.
     */
    public ArrayList<String> getFilesForFolder(final File folder) {
        ArrayList<String> arrayList = new ArrayList<String>();
        for (final File fileEntry : folder.listFiles()) {
            if (fileEntry.isDirectory()) {
                getFilesForFolder(fileEntry);
            } else {
                System.out.println(fileEntry.getName());
                String name = fileEntry.getName();

                if (!fileEntry.getName().equals(".DS_Store")) {
                    arrayList.add(name);
                }
            }
        }
        return arrayList;
    }


}
