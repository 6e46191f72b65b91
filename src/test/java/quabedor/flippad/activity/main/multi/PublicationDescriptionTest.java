/*
 * Opens the publication detail from the bottom-bar home and follows its download, read, delete,
 * purchase and error paths. open() taps through the home, optionally by a category button, to the
 * last card of a list, and returns the detail on top. Tests then tap buttons and check the reader,
 * files under demo/docs, notifications, toasts and dialogs. downloadsVia() rewrites every download
 * URL before any screen is opened. Its Host is kept in the host field, so later open() calls reuse
 * the same app.
 */
package quabedor.flippad.activity.main.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dd.processbutton.iml.ActionProcessButton;
import com.radaee.pdf.Document;
import com.radaee.reader.PDFReaderAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import quabedor.flippad.Host;
import quabedor.flippad.R;
import quabedor.flippad.database.DatabaseHandler;
import quabedor.flippad.service.DownloadService;

/**
 * The publication detail from the bottom-bar home: the kiosk's featured card is Demo Magazine n°3 (free,
 * archive.zip), its grid's last card Hors-série Jardin (free, a PDF download); the Magazine category's grid
 * holds Demo Magazine n°2 (paid, with a sample).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublicationDescriptionTest {

    /**
     * Created lazily by open(), or eagerly by tests that must change setup before launch; reused
     * across open() calls within one test.
     */
    private Host host;

    /**
     * Maps a path under the app's demo/docs folder, where publications are written; for example
     * "mag03" is the whole folder of that issue.
     */
    private static File docs(String path) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "demo/docs/" + path);
    }

    /**
     * Example: open(R.id.recycler_view_featured_publication, null) taps the only featured card.
     * open(R.id.recycler_view_publications, "Magazine") first taps the button reading "Magazine",
     * then the last card of the filtered grid. The cast assumes the tap left a
     * PublicationDescription on top.
     */
    private PublicationDescription open(int list, String category) throws Exception {
        if (host == null) {
            host = new Host();
            host.launch();
        }
        // Settling here lets a detail finished by the caller drop off, so host.top() is the home
        // again before searching it.
        host.settle();
        if (category != null) {
            // The category view is found by exact text in the whole window. byText returns null
            // when no view matches, so the name must match a button's label exactly.
            tap(byText(host.top().getWindow().getDecorView(), category));
        }
        RecyclerView cards = host.top().findViewById(list);
        // The last laid-out child is taken, so which publication opens depends on the list's order
        // and on what is shown on screen.
        tap(cards.getChildAt(cards.getChildCount() - 1));
        return (PublicationDescription) host.top();
    }

    /**
     * Each tap settles so that any activity started or finished by the click is reflected in
     * host.top().
     */
    private void tap(View view) {
        view.performClick();
        host.settle();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string
     * exactly. A parent's own text is checked before its children.
     */
    private static View byText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // The loop condition also checks that the view is a ViewGroup, so leaf views stop the
        // recursion without a separate branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Collects the texts of the activity's whole window through Host.texts. The assertions expect
     * the pieces joined as " | ", so they can match runs of labels.
     */
    private static String texts(Activity activity) {
        StringBuilder text = new StringBuilder();
        Host.texts(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    /** A fresh app whose publications are downloaded through the stand-in server's path prefix (cut, chunked). */
    private void downloadsVia(String prefix) throws Exception {
        // A new Host replaces any earlier one, and it is launched before the database update so
        // the update applies to the stored catalog.
        host = new Host();
        host.launch();
        // Every download_url gains a path segment after ".com/". For example
        // "...com/flippad/x.zip" with prefix "cut" becomes "...com/cut/flippad/x.zip".
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).openDatabase()
                .execSQL("UPDATE Publication SET download_url = replace(download_url, '.com/flippad', '.com/" + prefix + "/flippad')");
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).closeDatabase();
    }

    /** The reader's open document: its page count, 0 when nothing opened. */
    private static int pages(Activity reader) throws Exception {
        // The page count is read from PDFReaderAct's private m_doc field through reflection, since
        // the tests need the document the reader actually opened.
        Field doc = PDFReaderAct.class.getDeclaredField("m_doc");
        doc.setAccessible(true);
        return ((Document) doc.get(reader)).GetPageCount();
    }

    @Test
    public void detailShowsThePublicationWithDownloadOrPrice() throws Exception {
        PublicationDescription free = open(R.id.recycler_view_featured_publication, null);
        // texts() is passed as the failure message, so a mismatch prints the whole screen text.
        assertTrue(texts(free), texts(free).startsWith(" | Demo Magazine n°3 | Printemps 2024 | 6 pages | Télécharger | Le numéro de printemps"));
        free.finish();
        // The free detail is finished first; open() settles, so the home is on top again before
        // the Magazine button is searched.
        PublicationDescription paid = open(R.id.recycler_view_publications, "Magazine");
        assertTrue(texts(paid), texts(paid).startsWith(" | Demo Magazine n°2 | Hiver 2024 | 6 pages | 2.99€ | Lire l'extrait | Le numéro d'hiver"));
    }

    @Test
    public void archiveDownloadsWithProgressOpensTheReaderThenReadsFromDisk() throws Exception {
        PublicationDescription detail = open(R.id.recycler_view_featured_publication, null);
        NumberProgressBar bar = detail.findViewById(R.id.progressbarPublication);
        List<String> percents = new ArrayList<>();
        // Each numeric progress broadcast is recorded as "percent=bar progress" at the moment it
        // arrives, for example "42=42".
        detail.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra(DownloadService.MESSAGE);
                if (message.matches("\\d+")) {
                    percents.add(message + "=" + bar.getProgress());
                }
            }
        }, new IntentFilter(DownloadService.NOTIFICATION));
        tap(detail.findViewById(R.id.achatPublication));
        Activity reader = host.top();
        assertEquals(6, pages(reader));
        // There must be more than two steps, and the last must be "100=0": at 100 the bar is
        // already back at 0 while every earlier step matches its percent.
        assertTrue(percents.toString(), percents.size() > 2 && percents.get(percents.size() - 1).equals("100=0"));
        for (String percent : percents.subList(0, percents.size() - 1)) {
            assertEquals(percent.split("=")[0], percent.split("=")[1]);
        }
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals("Votre publication est prête", shadowOf(nm).getNotification(1).extras.getString("android.text"));
        // After the archive is unpacked the zip itself is no longer on disk.
        assertFalse(docs("mag03/full/archive.zip").exists());

        reader.finish();
        host.settle();
        // Once the file is on disk the detail offers Read and Delete, and the button's process
        // progress is back to 0.
        assertTrue(texts(detail), texts(detail).contains("| Lire | Supprimer |"));
        assertEquals(0, ((ActionProcessButton) detail.findViewById(R.id.achatPublication)).getProgress());
        // Going offline proves the second tap reads from disk: it opens a new reader instance with
        // the same six pages.
        Host.offline();
        tap(detail.findViewById(R.id.achatPublication));
        assertNotSame(reader, host.top());
        assertEquals(6, pages(host.top()));
    }

    @Test
    public void pdfDownloadAndPaidSampleOpenInTheReader() throws Exception {
        // With no category, the last grid card is Hors-série Jardin, whose download is a PDF
        // handed to the reader by filename.
        tap(open(R.id.recycler_view_publications, null).findViewById(R.id.achatPublication));
        assertEquals("publication.pdf", host.top().getIntent().getStringExtra("filename"));
        assertEquals(6, pages(host.top()));
        host.top().finish();
        host.settle();
        // The first finish closes the reader; after settling, this one closes the detail, and
        // open() settles before using the home.
        host.top().finish();
        PublicationDescription paid = open(R.id.recycler_view_publications, "Magazine");
        // The sample is downloaded to extract/sample.pdf and opened alone, so the reader shows its
        // two pages rather than the full six.
        tap(paid.findViewById(R.id.extraitPublication));
        assertTrue(docs("mag02/extract/sample.pdf").exists());
        assertEquals(2, pages(host.top()));
    }

    @Test
    public void deleteRemovesOnlyThisPublicationFromMyDownloads() throws Exception {
        tap(open(R.id.recycler_view_publications, null).findViewById(R.id.achatPublication));
        host.top().finish();
        host.settle();
        host.top().finish();
        PublicationDescription detail = open(R.id.recycler_view_featured_publication, null);
        // Both Jardin's PDF and n°3's archive are on disk before n°3 is deleted, so the check can
        // show that only one is removed.
        tap(detail.findViewById(R.id.achatPublication));
        host.top().finish();
        host.settle();
        tap(detail.findViewById(R.id.deletePublication));
        assertEquals("Supprimer la publication", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Confirming deletion returns to the bottom-bar home, whose tab 1 is then selected to show
        // My downloads.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(host.top() instanceof HomeActivityMultiBottomBar);
        ((HomeActivityMultiBottomBar) host.top()).bottomNavigationBar.selectTab(1);
        host.settle();
        // The whole mag03 folder is gone, while Jardin is still listed and n°3 no longer is.
        assertFalse(docs("mag03").exists());
        assertTrue(texts(host.top()), texts(host.top()).contains("Hors-série Jardin"));
        assertFalse(texts(host.top()).contains("Demo Magazine n°3"));
    }

    @Test
    public void paidPublicationStaysLockedUntilTheStoreReportsItBought() throws Exception {
        PublicationDescription paid = open(R.id.recycler_view_publications, "Magazine");
        tap(paid.findViewById(R.id.achatPublication));
        // A paid publication's button does not start a download: the detail stays on top, still
        // shows the price, and nothing is written to disk.
        assertSame(paid, host.top());
        assertTrue(texts(paid).contains("| 2.99€ |"));
        assertFalse(docs("mag02").exists());
        // Calling the purchase callback with the publication's in-app id acts as the store's
        // report; the download then runs and the reader opens with six pages.
        paid.onProductPurchased("demo_mag_02", null);
        host.settle();
        assertEquals(6, pages(host.top()));
    }

    @Test
    public void withoutTheStoreTheButtonSaysBillingIsUnavailable() throws Exception {
        host = new Host();
        // Making the billing service's bind action unbindable before launch means no store
        // connection is ever made.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        host.launch();
        PublicationDescription paid = open(R.id.recycler_view_publications, "Magazine");
        tap(paid.findViewById(R.id.achatPublication));
        // Without billing, the tap shows the error_iab toast and leaves the detail in place.
        assertEquals(paid.getString(R.string.error_iab), ShadowToast.getTextOfLatestToast());
        assertSame(paid, host.top());
    }

    @Test
    public void offlineDownloadSaysThereIsNoInternet() throws Exception {
        PublicationDescription detail = open(R.id.recycler_view_featured_publication, null);
        // Going offline after the detail is open makes the download tap fail with a toast instead
        // of leaving the screen.
        Host.offline();
        tap(detail.findViewById(R.id.achatPublication));
        assertEquals("Pas de connexion Internet", ShadowToast.getTextOfLatestToast());
        assertSame(detail, host.top());
    }

    @Test
    public void downloadOfUnknownLengthSendsNoNegativePercent() throws Exception {
        // The "chunked" prefix sends downloads to a path that serves them without a known length.
        downloadsVia("chunked");
        PublicationDescription detail = open(R.id.recycler_view_featured_publication, "Magazine");
        List<String> percents = new ArrayList<>();
        detail.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The pattern admits a leading minus, so a negative percent would be recorded and
                // fail the final check.
                if (intent.getStringExtra(DownloadService.MESSAGE).matches("-?\\d+")) {
                    percents.add(intent.getStringExtra(DownloadService.MESSAGE));
                }
            }
        }, new IntentFilter(DownloadService.NOTIFICATION));
        tap(detail.findViewById(R.id.achatPublication));
        assertEquals(6, pages(host.top()));
        // At least one percent must arrive, and none may be negative, even though the total size
        // is unknown.
        assertTrue(percents.toString(), !percents.isEmpty() && percents.stream().noneMatch(p -> p.startsWith("-")));
    }

    @Test
    public void brokenDownloadShowsConnectionLostAndRemovesThePart() throws Exception {
        // The "cut" prefix sends downloads to a path whose transfer breaks off before completing.
        downloadsVia("cut");
        PublicationDescription detail = open(R.id.recycler_view_featured_publication, "Magazine");
        tap(detail.findViewById(R.id.achatPublication));
        // The broken download leaves the detail on top, shows a "Connexion perdue" dialog, and has
        // already deleted the partial archive.
        assertSame(detail, host.top());
        AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connexion perdue", shadowOf(lost).getTitle());
        assertFalse(docs("mag03/full/archive.zip").exists());
        // The dialog's neutral button removes the issue's whole folder and returns to the
        // bottom-bar home.
        tap(lost.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertFalse(docs("mag03").exists());
        assertTrue(host.top() instanceof HomeActivityMultiBottomBar);
    }
}
