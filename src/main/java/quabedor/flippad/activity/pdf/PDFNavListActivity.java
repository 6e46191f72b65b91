/*
 * Browses PDF files under the folder given in the "path" extra and opens the chosen one in a
 * reader view. onCreate shows a PDFGridView rooted at that folder. A tap on a folder descends into
 * it, and a tap on a file opens it into the shared Document, after which InitView swaps the
 * content view from the grid to the reader layout inflated at start. When a text selection ends, a
 * dialog offers to copy the text or mark it up. Back, home and destruction close the grid, reader
 * and document and clear the library's temp files.
 */
package quabedor.flippad.activity.pdf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFReader;
import com.radaee.util.PDFGridItem;
import com.radaee.util.PDFGridView;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFViewThumb;

import quabedor.flippad.R;

public class PDFNavListActivity extends Activity implements AdapterView.OnItemClickListener , View.OnClickListener, PDFReader.PDFReaderListener, PDFViewThumb.PDFThumbListener{

    private android.app.ActionBar actionBar;
    /**
     * Inflated once in onCreate but set as the content view only by InitView, after a file has
     * opened.
     */
    private RelativeLayout m_layout;
    private PDFGridView m_vFiles = null;
    private PDFReader m_reader = null;
    /**
     * One Document is reused for every file: onItemClick closes it before each open, and back and
     * onDestroy close it at the end.
     */
    private Document m_doc = new Document();
    /**
     * Flipped on each onSelect call.
     */
    private boolean m_set = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        actionBar = getActionBar();
        actionBar.setTitle(R.string.cat_second_tab);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();



        // Runs before any grid or document work below.
        Global.Init(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent and kept aside; the grid is shown first, and this layout
        // replaces it only once a document opens.
        m_layout = (RelativeLayout) inflater.inflate(R.layout.activity_gallery, null);

        m_reader = (PDFReader) m_layout.findViewById(R.id.gallery_view);

        // affiche le chemin d'accès (peut etre mettre en logCat)
        String path = getIntent().getExtras().getString("path");
        Log.d("test","On affiche le path : " + path);

        // The grid is built in code and becomes the content view; its item clicks come back to
        // onItemClick through the listener set below.
        m_vFiles = new PDFGridView(this,null);


        m_vFiles.PDFSetRootPath(path);
        m_vFiles.setOnItemClickListener(this);
        setContentView(m_vFiles);
    }
    @Override
    public void onBackPressed( )
    {
        // The default handling finishes the activity, so the cleanup below runs while it is
        // finishing.
        super.onBackPressed();

        // Closes the grid; when a document is shown, this activity starts again with the same
        // intent, so back goes from the document to the list and from the list out of the screen.
        // m_vFiles is set to null so that onDestroy skips closing it a second time.
        if(m_vFiles != null)
        {
            m_vFiles.close();
            if(m_reader.PDFGetDoc() != null)
                startActivity(getIntent());
            m_vFiles = null;
            Log.d("LOG Files", "test");
        }

        if(m_reader != null)
        {
            m_reader.PDFClose();
            Log.d("LOG Reader", "test");
        }

        if(m_doc != null)
        {
            m_doc.Close();
            Log.d("LOG Doc", "test");
        }

        Global.RemoveTmp();
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up button finishes without the relaunch that back performs, so onDestroy alone
            // does the cleanup on this path.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the grid only if back has not already done so, then releases the reader, the document
     * and the temp files before the superclass call.
     */
    @Override
    protected void onDestroy() {

        if(m_vFiles != null)
        {
            m_vFiles.close();
            m_vFiles = null;
        }

        if(m_reader != null)
        {
            m_reader.PDFClose();
        }

        if(m_doc != null)
        {
            m_doc.Close();
        }

        Global.RemoveTmp();

        super.onDestroy();
    }


    /**
     * Called only after open_doc returned 0, so m_doc holds an open document. The cache file goes
     * under the library's temp folder, which Global.RemoveTmp clears on exit. The reader gets this
     * activity as its listener, so its page and selection callbacks land in the methods below.
     */
    private void InitView() {


        m_doc.SetCache(Global.tmp_path + "/temp.dat");


        {
            m_reader.PDFOpen(m_doc,false, this);
        }

        setContentView(m_layout);
    }

    @Override
    public void onClick(View v) {
    }


    @Override

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent == m_vFiles)
        {
            PDFGridItem item = (PDFGridItem) view;
            if (item.is_dir())
            {
                m_vFiles.PDFGotoSubdir(item.get_name());
            }
            else
            {

                // Closes any document opened by an earlier tap, so the same Document object can
                // take the new file.
                m_doc.Close();
                // Opens the file with a null second argument, and 0 means success. Every other
                // value ends the activity: for example, -2 falls through with -3 to default and
                // calls finish(), just as -10 does in its own case.
                int ret = item.open_doc(m_doc, null);
                switch (ret) {
                    case 0:
                        InitView();
                        break;
                    case -10:
                        finish();
                        break;
                    case -3:
                    case -2:
                    default:
                        finish();
                        break;
                }
            }
        }
    }

    /**
     * Toggles the flag and calls PDFSetSelect on the reader; it runs after OK in the selection
     * dialog.
     */
    private void onSelect()
    {
        m_set = !m_set;
        m_reader.PDFSetSelect();
    }
    //implement PDFReaderListener
    @Override
    public void OnPageClicked(int page_no) {
        // A page click moves the reader to that page; the other callbacks below do nothing.
        m_reader.PDFGotoPage(page_no);
    }

    @Override
    public void OnPageChanged(int old_page) {
    }

    @Override
    public void OnPageModified(int page_no) {
    }

    @Override
    public void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot) {
    }

    @Override
    public void OnOpenURI(String url) {
    }

    @Override
    public void OnOpenJS(String script) {
    }

    @Override
    public void OnOpenMovie(String path) {
    }

    @Override
    public void OnOpen3D(String path) {
    }

    @Override
    public void OnOpenSound(int[] pos, String path) {
    }

    @Override
    public void OnOpenAttachment(String path) {
    }

    /**
     * Called when a text selection finishes. The dialog cannot be dismissed by back or by outside
     * taps, so the user must choose one of its two buttons.
     */
    public void OnSelectEnd(final String sel_text)
    {
        LinearLayout linear = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.dlg_text, null);
        final RadioGroup rad_group = (RadioGroup)linear.findViewById(R.id.rad_group);
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder( this);
        alert.setPositiveButton( "OK", new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int whichButton )
            {
                // Copy shows a toast and places the selected text on the clipboard as plain text
                // labelled "Radaee".
                if( rad_group.getCheckedRadioButtonId() == R.id.rad_copy )
                {
                    Toast.makeText(PDFNavListActivity.this, "todo copy text:" + sel_text, Toast.LENGTH_SHORT).show();
                    ClipboardManager clip_board = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Radaee", sel_text);
                    clip_board.setPrimaryClip(clip);
                }
                else
                {
                    // Markup is tried only when the reader reports that the document can be saved;
                    // otherwise a toast says so and nothing changes. Highlight, underline and
                    // strikeout map to markup types 0, 1 and 2. Any other checked button leaves
                    // bOK true, so no failure toast shows.
                    if( m_reader.PDFCanSave() )
                    {
                        boolean bOK;
                        if( rad_group.getCheckedRadioButtonId() == R.id.rad_highlight )
                        {
                            bOK = m_reader.PDFSetSelMarkup(0);
                        }
                        else if( rad_group.getCheckedRadioButtonId() == R.id.rad_underline )
                        {
                            bOK = m_reader.PDFSetSelMarkup(1);
                        }
                        else if( rad_group.getCheckedRadioButtonId() == R.id.rad_strikeout )
                        {
                            bOK = m_reader.PDFSetSelMarkup(2);
                        }
                        else
                            bOK = true;
                        if( bOK == false )
                        {
                            Toast.makeText(PDFNavListActivity.this, "add annotation failed!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                        Toast.makeText(PDFNavListActivity.this, "can't write or encrypted!", Toast.LENGTH_SHORT).show();
                }

                // Only OK calls onSelect; Cancel just dismisses the dialog.
                onSelect();
                dialog.dismiss();
            }
        } );
        alert.setNegativeButton( "Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int whichButton )
            {
                dialog.dismiss();
            }
        });

        alert.setTitle("Process selected text");
        alert.setCancelable(false);
        alert.setView(linear);

        alert.create().show();



    }
}
