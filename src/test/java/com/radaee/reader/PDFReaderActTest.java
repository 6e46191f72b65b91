/*
 * Drives the app under Robolectric through Host. Each test launches the splash, taps a
 * publication's card and then a button on its detail screen, and works on the PDFReaderAct left on
 * top. open stores that reader in a field that touch, thumbs, page, link and back all read, so
 * each test must call open first. Helpers turn PDF points into view touches, read the shown page
 * from the selected thumbnail, tap a link's rectangle by its index, and finish whatever sits above
 * the reader to come back to it.
 */
package com.radaee.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.HomeActivityMultiNew;
import quabedor.flippad.activity.pdf.PDFNavListActivity;
import quabedor.flippad.database.DatabaseHandler;
import quabedor.flippad.database.Publication;

/**
 * The reader opened from the start on a publication downloaded from its detail
 * screen, its menus, every link of the stand-in's PDF (table in stubs/sampledata.py), text selection.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFReaderActTest {

    private Context app;
    private Host host;
    /**
     * Set only by open; the helpers below assume it is the reader still on Host's stack.
     */
    private PDFReaderAct reader;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new Host for each test clears the shared database handler and runs the application
        // setup again, so one test's database state does not reach the next.
        host = new Host();
    }

    /** The home's card of the publication, then a button of its detail screen: download and read. */
    private PDFReaderAct open(String title, int button) {
        // A null title skips the launch and presses the button on whatever screen is already on
        // top, such as the detail screen left by an earlier open.
        if (title != null) {
            click(find(host.launch().getWindow().getDecorView(), title));
            host.settle();
        }
        host.top().findViewById(button).performClick();
        host.settle();
        // If the button opened anything other than the reader, this cast throws
        // ClassCastException.
        return reader = (PDFReaderAct) host.top();
    }

    /**
     * Searches depth-first, checking the parent before its children, and returns the first
     * TextView whose text starts with the given prefix, or null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(View view) {
        // Climbs from the label to the first ancestor with a click listener, since that ancestor
        // handles the tap; if no view up the chain has one, the walk ends in an exception.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A finger on the page at PDF point (x, y), held for hold ms. */
    private void touch(float x, float y, long hold) {
        View view = reader.findViewById(R.id.view);
        // PDF y counts up from the bottom and view y counts down from the top, hence 842 - y; the
        // page is assumed to fill the view at 595 by 842 points. For example, on a 1190 by 1684
        // view, point (297, 100) lands at (594, 1484).
        float vx = x * view.getWidth() / 595, vy = (842 - y) * view.getHeight() / 842;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
        // Down and up at the same spot, hold ms apart: 0 acts as a tap, and the 1000 used below as
        // a press long enough to start text selection.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + hold, MotionEvent.ACTION_UP, vx, vy, 0));
        host.settle();
    }

    private ViewGroup thumbs() {
        // The strip's first child holds one view per page, so its child count is the page count.
        return (ViewGroup) ((ViewGroup) reader.findViewById(R.id.thumbs)).getChildAt(0);
    }

    /** The page shown, as the thumbnail strip marks it. */
    private int page() {
        // Returns -1 when no thumbnail is selected.
        for (int i = 0; i < thumbs().getChildCount(); i++) {
            if (thumbs().getChildAt(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /** Taps link i of page p (0-based), whose rectangle is 50..545 x (640 - 80 i)..(700 - 80 i). */
    private Activity link(int p, int i) {
        thumbs().getChildAt(p).performClick();
        // The thumbnail tap first shows page p; x 297 is mid-page and y is the middle of link i's
        // rectangle, e.g. i = 2 gives 510, halfway between 480 and 540.
        touch(297, 670 - 80 * i, 0);
        return host.top();
    }

    private void back() {
        // Host.settle closes each finished activity and resumes the one below; this relies on the
        // reader still being on the stack, or top() eventually returns null.
        while (host.top() != reader) {
            host.top().finish();
            host.settle();
        }
    }

    private String loaded(Activity webView) {
        // The URL is read before back(), because back() finishes the activity that holds the
        // WebView.
        String url = shadowOf((WebView) webView.findViewById(R.id.linkWebView)).getLastLoadedUrl();
        back();
        return url;
    }

    private String dialogText() {
        StringBuilder text = new StringBuilder();
        Host.texts(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    @Test
    public void readsTheDownloadAndTheSampleAndTapsToggleBarsAndThumbnails() throws Exception {
        open("Demo Magazine n°3", R.id.achatPublication);
        // The downloaded issue has six pages, one thumbnail each.
        assertEquals(6, thumbs().getChildCount());
        View toolbar = reader.findViewById(R.id.toolbarReader), strip = reader.findViewById(R.id.thumbs);
        // A tap low on the page, at y = 100 points, shows both bars; the same tap after moving to
        // page 4 hides them again.
        touch(297, 100, 0);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, strip.getVisibility());
        thumbs().getChildAt(4).performClick();
        assertEquals(4, page());
        touch(297, 100, 0);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.GONE, strip.getVisibility());

        reader.finish();
        host.settle();
        // Only a PDF header is left in the downloaded file, so pressing the purchase button again
        // must not open a reader.
        Files.write(new File(app.getFilesDir(), "demo/docs/mag03/full/main.pdf").toPath(), "%PDF-1.4".getBytes());
        host.top().findViewById(R.id.achatPublication).performClick();
        host.settle();
        assertNull(host.find(PDFReaderAct.class));
        open(null, R.id.extraitPublication);
        assertEquals(2, thumbs().getChildCount());
        shadowOf(reader).clickMenuItem(R.id.btn_index);
        // The two-page extract has no outline, so the index dialog shows only the empty-summary
        // title.
        assertEquals(app.getString(R.string.s_summary_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void searchIndexShareAndAbout() {
        open("Demo Magazine n°3", R.id.achatPublication);
        shadowOf(reader).clickMenuItem(R.id.btn_search);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.bar_find).getVisibility());
        ((TextView) reader.findViewById(R.id.txt_find)).setText("artichaut");
        View next = reader.findViewById(R.id.btn_next), previous = reader.findViewById(R.id.btn_prev);
        // Each step moves to the next page containing the word, here 2 and then 4; previous goes
        // back to 2.
        next.performClick();
        assertEquals(2, page());
        next.performClick();
        assertEquals(4, page());
        previous.performClick();
        assertEquals(2, page());

        shadowOf(reader).clickMenuItem(R.id.btn_index);
        ListView index = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(6, index.getCount());
        assertEquals("Interview", index.getItemAtPosition(4));
        // Position 4 of the six outline entries is "Interview", which jumps to page 4.
        shadowOf(index).performItemClick(4);
        assertEquals(4, page());

        shadowOf(reader).clickMenuItem(R.id.btn_share);
        host.settle();
        // Sharing goes through a chooser, so the text is read from the intent it wraps under
        // EXTRA_INTENT.
        Intent share = host.external.get(host.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Demo Magazine n°3 Flippad Kiosque sur Google Play"));
        shadowOf(reader).clickMenuItem(R.id.btn_about);
        assertTrue(dialogText().contains("Votre kiosque numérique"));
    }

    /**
     * App type 2, whose home opens the detail screen: the publication's folder holds only the local
     * name, as an unpacked archive leaves it, so the reader falls back to it; its outline has a child.
     */
    @Test
    @Config(qualifiers = "mcc002")
    public void opensTheLocalNameWhenTheDownloadedOneIsMissingAndIndexesTheOutlineInPreOrder() throws Exception {
        File full = new File(app.getFilesDir(), "demo/docs/hs01/full");
        full.mkdirs();
        try (PDDocument pdf = new PDDocument()) {
            PDPage[] pages = {new PDPage(), new PDPage(), new PDPage()};
            PDDocumentOutline outline = new PDDocumentOutline();
            String[] titles = {"A", "A.1", "B"};
            PDOutlineItem[] items = new PDOutlineItem[3];
            for (int i = 0; i < 3; i++) {
                pdf.addPage(pages[i]);
                items[i] = new PDOutlineItem();
                items[i].setTitle(titles[i]);
                // Entry i points to page 2 - i, so A goes to page 2, A.1 to page 1 and B to page
                // 0; an index position that matched its page only by chance could not pass.
                items[i].setDestination(pages[2 - i]);
            }
            outline.addLast(items[0]);
            // A.1 is A's child, so the pre-order list is A, A.1, B.
            items[0].addLast(items[1]);
            outline.addLast(items[2]);
            pdf.getDocumentCatalog().setDocumentOutline(outline);
            pdf.save(new File(full, "main.pdf"));
        }
        HomeActivityMultiNew home = (HomeActivityMultiNew) host.launch();
        for (Publication publication : DatabaseHandler.getInstance(app).getDisplayedPublications()) {
            if (publication.getTitle().equals("Hors-série Jardin")) {
                // This home shows the detail screen through animateDialogDescription, so the test
                // calls it directly with the matching publication.
                home.animateDialogDescription(publication);
            }
        }
        host.settle();
        open(null, R.id.achatPublication);
        assertEquals(3, thumbs().getChildCount());
        shadowOf(reader).clickMenuItem(R.id.btn_index);
        ListView index = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("A.1", index.getItemAtPosition(1));
        assertEquals("B", index.getItemAtPosition(2));
        // Position 1 is A.1, whose destination is page 1, which the thumbnail strip must then
        // mark.
        shadowOf(index).performItemClick(1);
        assertEquals(1, page());
    }

    @Test
    public void everyLinkOfThePdfOpensItsTarget() {
        open("Demo Magazine n°3", R.id.achatPublication);
        String full = app.getFilesDir() + "/demo/docs/mag03/full";
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every MediaPlayer the audio screen creates is collected, and the audio file gets a 5000
        // ms duration so the player can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(full + "/son.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));

        link(0, 0);
        // Link 0 on page 0 jumps inside the document, to page 3.
        assertEquals(3, page());
        assertEquals("http://www.youtube.com/watch?v=M7lc1UVf-VE", loaded(link(0, 1)));
        ViewGroup player = link(0, 2).findViewById(R.id.youtubePlayerView);
        // Under the test runtime, the player view's first child is a text naming the video id it
        // was asked to load.
        assertEquals("YouTube: aqz-KE-bpKQ", ((TextView) player.getChildAt(0)).getText().toString());
        back();
        View play = link(0, 3).findViewById(R.id.play);
        play.performClick();
        assertTrue(players.get(0).isPlaying());
        // Pausing and stopping the top activity, as leaving the app would, stops playback;
        // restarting and resuming it plays again.
        host.stack.get(host.stack.size() - 1).pause().stop();
        assertFalse(players.get(0).isPlaying());
        host.stack.get(host.stack.size() - 1).restart().resume();
        assertTrue(players.get(0).isPlaying());
        play.performClick();
        assertFalse(players.get(0).isPlaying());
        back();
        // Leaving the audio screen released its player, which puts it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        ViewPager gallery = link(0, 4).findViewById(R.id.galleryViewPager);
        assertEquals(3, gallery.getAdapter().getCount());
        gallery.setCurrentItem(2, false);
        host.settle();
        // After moving to the last image, every page the pager holds must already show a loaded
        // bitmap.
        for (int i = 0; i < gallery.getChildCount(); i++) {
            assertTrue(((ImageView) gallery.getChildAt(i).findViewById(R.id.gallery_imageview)).getDrawable() instanceof BitmapDrawable);
        }
        back();
        Activity list = link(0, 5);
        // The folder link opens a screen whose content view's first child is a grid of the
        // folder's files.
        GridView grid = (GridView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("doc2.pdf", ((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // Tapping doc2.pdf opens it in the same screen's reader view, and it has one page.
        assertEquals(1, ((PDFReader) list.findViewById(R.id.gallery_view)).PDFGetDoc().GetPageCount());
        list.onBackPressed();
        host.settle();
        assertTrue(host.top() instanceof PDFNavListActivity);
        host.top().onBackPressed();
        host.settle();
        // Back from the document leaves a PDFNavListActivity on top, and back again returns to the
        // very same reader instance.
        assertSame(reader, host.top());
        assertTrue(link(0, 6) instanceof PDFNavListActivity);
        back();

        assertEquals("http://www.feeds.example/category/news/", loaded(link(1, 0)));
        link(1, 1);
        // The mail link goes out through a chooser; the wrapped intent carries the rfc822 type and
        // the address.
        Intent mail = host.external.get(host.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("contact@publisher.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // A link to a remote PDF loads a viewer address that carries the file's URL in its url
        // parameter.
        assertEquals("http://drive.google.com/viewerng/viewer?embedded=true&url=https://s3.amazonaws.com/flippad_applications/demo/annexe.pdf", loaded(link(1, 2)));
        assertEquals("https://www.feeds.example/category/news/", loaded(link(1, 3)));
        assertEquals("https://www.videofeed.example/category/videos/", loaded(link(1, 4)));
        // With activity checking on, nothing can answer the mail intent, so the reader falls back
        // to the mail_noclient toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        link(1, 1);
        assertEquals(app.getString(R.string.mail_noclient), ShadowToast.getTextOfLatestToast());
    }

    /** isInFolder and FilesTypeForFolder: only folders inside the PDF's folder, and only of images or PDFs, open. */
    @Test
    public void linksOutsideThePdfFolderOrToOtherFilesOpenNoMedia() throws Exception {
        open("Demo Magazine n°3", R.id.achatPublication);
        File full = new File(app.getFilesDir(), "demo/docs/mag03/full");
        // ../fullx lies next to the PDF's folder and only starts with the same name, so it must
        // not count as inside it.
        new File(full, "../fullx").mkdirs();
        new File(full, "notes").mkdirs();
        new File(full, "notes/lisez-moi.txt").createNewFile();
        reader.OnOpenURI("popup:../son.mp3");
        reader.OnOpenURI("popup:notes");
        host.settle();
        // A file outside the folder, and a folder holding only a text file, both open nothing, so
        // the reader stays on top.
        assertSame(reader, host.top());
        reader.OnOpenURI("popup:../fullx");
        host.settle();
        // Targets that open no media fall through to the web view, which loads the link text
        // unchanged.
        assertEquals("../fullx", loaded(host.top()));
        // embed: follows the same folder rule, and ".." is outside it.
        reader.OnOpenURI("embed:..");
        host.settle();
        assertEquals("..", loaded(host.top()));
        reader.OnOpenURI("popup:notes/lisez-moi.txt");
        host.settle();
        assertEquals("notes/lisez-moi.txt", loaded(host.top()));
        reader.OnOpenURI("embed:notes/lisez-moi.txt");
        host.settle();
        assertEquals("notes/lisez-moi.txt", loaded(host.top()));
    }

    @Test
    public void selectedTextIsCopiedOrMarkedUp() throws Exception {
        open("Demo Magazine n°3", R.id.achatPublication);
        thumbs().getChildAt(2).performClick();
        // On page 2, a long press at mid-page (421 of 842 points) selects text containing the
        // search word; the positive button copies it.
        touch(297, 421, 1000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("artichaut"));

        touch(297, 421, 1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.rad_highlight).performClick();
        ShadowToast.reset();
        // With highlight chosen, confirming is expected to show no toast at all.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        // Reading the saved file back shows the highlight as page 2's first annotation, so the
        // reader wrote it into the PDF itself.
        try (PDDocument pdf = Loader.loadPDF(new File(app.getFilesDir(), "demo/docs/mag03/full/main.pdf"))) {
            assertTrue(pdf.getPage(2).getAnnotations().get(0) instanceof PDAnnotationHighlight);
        }
    }
}
