// Stand-in for the Radaee PDF SDK's com.radaee.pdf.Document (a native PDF engine, not served by any
// registry). This one hands all document work to Apache PDFBox: opening (with password), page count
// and sizes, outline, pages for text and annotations, and saving edits back to the file. Left out:
// rendering, cache files, external fonts (PDFFontDelegate is declared but never consulted).
package com.radaee.pdf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

public class Document {
    PDDocument pd;
    private String m_path;

    public interface PDFFontDelegate {
        String GetExtFont(String name, String char_set, int flags, int[] length);
    }

    /** Returns 0 when opened, -1 for a missing or wrong password, -3 for a damaged or unsupported
     *  file, -10 when the file cannot be read. A null password means none. */
    public int Open(String path, String password) {
        Close();
        File f = new File(path);
        if (!f.isFile() || !f.canRead()) return -10;
        try {
            pd = Loader.loadPDF(f, password == null ? "" : password);
            m_path = path;
            return 0;
        } catch (InvalidPasswordException e) {
            return -1;
        } catch (IOException | RuntimeException e) {
            return -3;
        }
    }

    /** The stand-in keeps no cache file. */
    public void SetCache(String path) {
    }

    public void Close() {
        try {
            if (pd != null) pd.close();
        } catch (IOException ignored) {
        }
        pd = null;
    }

    /** 0 when no document is open. */
    public int GetPageCount() {
        return pd == null ? 0 : pd.getNumberOfPages();
    }

    public float GetPageWidth(int pageno) {
        return pd.getPage(pageno).getCropBox().getWidth();
    }

    public float GetPageHeight(int pageno) {
        return pd.getPage(pageno).getCropBox().getHeight();
    }

    public Page GetPage(int pageno) {
        return new Page(this, pageno);
    }

    /** True for an open, unencrypted document whose file is writable. */
    public boolean CanSave() {
        return pd != null && !pd.isEncrypted() && new File(m_path).canWrite();
    }

    /** Writes the whole document to a temporary file beside it, then moves that over the file. */
    boolean save() {
        if (!CanSave()) return false;
        File tmp = new File(m_path + ".tmp");
        try {
            pd.save(tmp);
            Files.move(tmp.toPath(), new File(m_path).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
    }

    int indexOf(org.apache.pdfbox.pdmodel.PDPage page) {
        return page == null ? -1 : pd.getPages().indexOf(page);
    }

    /** The first top-level outline item, or null when there is none. */
    public Outline GetOutlines() {
        PDDocumentOutline o = pd == null ? null : pd.getDocumentCatalog().getDocumentOutline();
        return o == null || o.getFirstChild() == null ? null : new Outline(o.getFirstChild());
    }

    public class Outline {
        private final PDOutlineItem item;

        Outline(PDOutlineItem item) {
            this.item = item;
        }

        public String GetTitle() {
            return item.getTitle();
        }

        /** 0-based index of the destination page, -1 when the entry leads to no page. */
        public int GetDest() {
            try {
                return indexOf(item.findDestinationPage(pd));
            } catch (IOException e) {
                return -1;
            }
        }

        public Outline GetChild() {
            return item.getFirstChild() == null ? null : new Outline(item.getFirstChild());
        }

        public Outline GetNext() {
            return item.getNextSibling() == null ? null : new Outline(item.getNextSibling());
        }
    }
}
