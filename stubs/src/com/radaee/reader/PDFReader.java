// Stand-in for the Radaee PDF SDK's com.radaee.reader.PDFReader (the reader view: renders, scrolls,
// zooms, selects, edits annotations). This one draws the current page as a plain white view with
// "page / count"; the document work (links, text, search, markup) goes through com.radaee.pdf, i.e.
// Apache PDFBox. Left out: rendering, zoom, scrolling, view modes, and the ink/rect/ellipse/line/note
// drawing modes (those setters do nothing).
//
// Touch (onTouchEvent, after any OnTouchListener that returns false). The whole view is the current
// page, stretched: view point (vx, vy) is page-space point (vx * W / width, H - vy * H / height) for a
// W x H page (PDF units from the crop box's lower-left corner, y up); an unlaid view (size 0) maps 1:1.
// On ACTION_UP:
// - tap (moved at most the touch slop, held less than the long-press timeout) on a link annotation:
//   OnAnnotClicked(vpage, annot); the listener then calls PDFPerformAnnot, which ends the annotation
//   (OnAnnotClicked(null, null)) and opens the link: a page destination goes to that page, a URI goes
//   to OnOpenURI(uri);
// - tap elsewhere (or any tap while no page is open): the listener has no single-tap callback, so
//   for a PDFReaderAct listener it calls PDFReaderAct.displayThumbs() (toggles toolbar and
//   thumbnails); other listeners get nothing;
// - long press without moving: enters selection mode and selects the whole page;
// - in selection mode, any gesture selects the text inside the rectangle from the down point to the
//   up point (a tap: the whole page) and calls OnSelectEnd(text); PDFSetSelect toggles the mode off;
// - horizontal swipe otherwise: next page (leftwards) or previous page (rightwards).
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;

import java.util.regex.Pattern;

public class PDFReader extends View {
    public interface PDFReaderListener {
        void OnPageModified(int pageno);

        void OnPageChanged(int pageno);

        void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot);

        void OnSelectEnd(String text);

        void OnOpenURI(String uri);

        void OnOpenJS(String js);

        void OnOpenMovie(String path);

        void OnOpenSound(int[] paras, String path);

        void OnOpenAttachment(String path);

        void OnOpen3D(String path);
    }

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Document m_doc;
    private PDFReaderListener m_listener;
    private int m_page;
    private float m_down_x, m_down_y;
    private boolean m_select;
    private float[] m_sel;
    private int m_sel_page;
    private Page.Annotation m_annot;
    private Pattern m_find;
    private boolean m_find_new;
    private String[] m_texts;

    public PDFReader(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_paint.setTextSize(32);
        m_paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows page 0 of doc (which may have failed to open: then the view stays empty). */
    public void PDFOpen(Document doc, boolean paging, PDFReaderListener listener) {
        m_doc = doc;
        m_listener = listener;
        m_page = 0;
        m_texts = new String[doc.GetPageCount()];
        invalidate();
    }

    public Document PDFGetDoc() {
        return m_doc;
    }

    /** Shows page pageno (0-based) and calls OnPageChanged; an index out of range is ignored. */
    public void PDFGotoPage(int pageno) {
        if (m_doc == null || pageno < 0 || pageno >= m_doc.GetPageCount() || pageno == m_page) return;
        m_page = pageno;
        invalidate();
        if (m_listener != null) m_listener.OnPageChanged(pageno);
    }

    public void PDFClose() {
        m_doc = null;
        m_listener = null;
        m_annot = null;
        m_sel = null;
    }

    public boolean PDFCanSave() {
        return m_doc != null && m_doc.CanSave();
    }

    /** Toggles selection mode. */
    public void PDFSetSelect() {
        m_select = !m_select;
    }

    /** Marks up the last selection (0 highlight, 1 underline, 2 strikeout, 4 squiggly) and saves the file. */
    public boolean PDFSetSelMarkup(int type) {
        if (m_doc == null || m_sel == null || !m_doc.GetPage(m_sel_page).AddMarkup(m_sel, type)) return false;
        if (m_listener != null) m_listener.OnPageModified(m_sel_page);
        return true;
    }

    public void PDFSetInk(int code) {
    }

    public void PDFSetRect(int code) {
    }

    public void PDFSetEllipse(int code) {
    }

    public void PDFSetLine(int code) {
    }

    public void PDFSetNote() {
    }

    /** Leaves selection mode and ends any clicked annotation. */
    public void PDFCancel() {
        m_select = false;
        m_sel = null;
        PDFEndAnnot();
    }

    /** Starts a search; the next PDFFind begins on the current page. */
    public void PDFFindStart(String text, boolean match_case, boolean whole_word) {
        String q = Pattern.quote(text);
        m_find = Pattern.compile(whole_word ? "\\b" + q + "\\b" : q,
                match_case ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        m_find_new = true;
    }

    /** Goes to the nearest page holding the text: dir 1 forward, -1 backward, from the current page
     *  right after PDFFindStart, else from the page beside it. Stays put when no page matches. */
    public void PDFFind(int dir) {
        if (m_doc == null || m_find == null) return;
        int p = m_find_new ? m_page : m_page + dir;
        m_find_new = false;
        for (; p >= 0 && p < m_texts.length; p += dir) {
            if (m_texts[p] == null) m_texts[p] = m_doc.GetPage(p).GetText(null);
            if (m_find.matcher(m_texts[p]).find()) {
                PDFGotoPage(p);
                return;
            }
        }
    }

    /** Opens the clicked link annotation (see the top comment), after ending it. */
    public void PDFPerformAnnot() {
        Page.Annotation annot = m_annot;
        if (annot == null) return;
        PDFEndAnnot();
        int dest = annot.GetDest();
        String uri = annot.GetURI();
        if (dest >= 0) PDFGotoPage(dest);
        else if (uri != null && m_listener != null) m_listener.OnOpenURI(uri);
    }

    /** Forgets the clicked annotation and tells the listener with OnAnnotClicked(null, null). */
    public void PDFEndAnnot() {
        if (m_annot == null) return;
        m_annot = null;
        if (m_listener != null) m_listener.OnAnnotClicked(null, null);
    }

    /** Deletes the clicked annotation from the file (when it can be saved) and ends it. */
    public void PDFRemoveAnnot() {
        if (m_annot != null && m_annot.RemoveFromPage() && m_listener != null) m_listener.OnPageModified(m_page);
        PDFEndAnnot();
    }

    private float[] toPage(float vx, float vy) {
        float w = m_doc.GetPageWidth(m_page), h = m_doc.GetPageHeight(m_page);
        float sx = getWidth() > 0 ? w / getWidth() : 1, sy = getHeight() > 0 ? h / getHeight() : 1;
        return new float[]{vx * sx, h - vy * sy};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            m_down_x = event.getX();
            m_down_y = event.getY();
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) return true;
        float dx = event.getX() - m_down_x, dy = event.getY() - m_down_y;
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        boolean moved = Math.abs(dx) > slop || Math.abs(dy) > slop;
        boolean longPress = event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout();
        Page page = m_doc == null || m_doc.GetPageCount() == 0 ? null : m_doc.GetPage(m_page);
        if (page == null) {
            if (!moved && m_listener instanceof PDFReaderAct) PDFReaderAct.displayThumbs();
            return true;
        }
        float[] a = toPage(m_down_x, m_down_y), b = toPage(event.getX(), event.getY());
        if (m_select || (!moved && longPress)) {
            m_select = true;
            m_sel_page = m_page;
            m_sel = moved ? new float[]{Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1])}
                    : new float[]{0, 0, m_doc.GetPageWidth(m_page), m_doc.GetPageHeight(m_page)};
            String text = page.GetText(moved ? m_sel : null);
            if (m_listener != null) m_listener.OnSelectEnd(text);
        } else if (moved) {
            if (Math.abs(dx) > Math.abs(dy)) PDFGotoPage(m_page + (dx < 0 ? 1 : -1));
        } else {
            m_annot = page.GetAnnotFromPoint(b[0], b[1]);
            if (m_annot != null) {
                if (m_listener != null) m_listener.OnAnnotClicked(new PDFVPage(page), m_annot);
            } else if (m_listener instanceof PDFReaderAct) {
                PDFReaderAct.displayThumbs();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        int n = m_doc == null ? 0 : m_doc.GetPageCount();
        if (n > 0) canvas.drawText((m_page + 1) + " / " + n, getWidth() / 2f, getHeight() / 2f, m_paint);
    }
}
