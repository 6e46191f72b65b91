// Stand-in for the Radaee PDF SDK's com.radaee.util.PDFThumbView (a strip of rendered page
// thumbnails). This one is a HorizontalScrollView holding one plain cell per page (white, with the
// 1-based page number); tapping a cell calls the listener's OnPageClicked with its 0-based index.
// The cell of the current page is grey. Left out: rendering page images.
package com.radaee.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.radaee.pdf.Document;
import com.radaee.view.PDFViewThumb;

public class PDFThumbView extends HorizontalScrollView {
    private final LinearLayout m_row;
    private PDFViewThumb.PDFThumbListener m_listener;

    public PDFThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_row = new LinearLayout(context);
        addView(m_row);
    }

    /** Builds one cell per page of doc (none when doc is not open) and marks page 0. */
    public void thumbOpen(Document doc, PDFViewThumb.PDFThumbListener listener) {
        thumbClose();
        m_listener = listener;
        int n = doc == null ? 0 : doc.GetPageCount();
        for (int i = 0; i < n; i++) {
            final int page = i;
            TextView cell = new TextView(getContext());
            cell.setText(String.valueOf(i + 1));
            cell.setTextColor(Color.BLACK);
            cell.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(96, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(4, 4, 4, 4);
            cell.setLayoutParams(lp);
            cell.setOnClickListener(v -> {
                if (m_listener != null) m_listener.OnPageClicked(page);
            });
            m_row.addView(cell);
        }
        thumbGotoPage(0);
    }

    /** Marks the cell of page pageno and scrolls it into view. */
    public void thumbGotoPage(int pageno) {
        for (int i = 0; i < m_row.getChildCount(); i++) {
            View cell = m_row.getChildAt(i);
            cell.setSelected(i == pageno);
            cell.setBackgroundColor(i == pageno ? Color.LTGRAY : Color.WHITE);
        }
        View cell = m_row.getChildAt(pageno);
        if (cell != null) scrollTo(cell.getLeft(), 0);
    }

    /** Redraws the cell of an edited page. */
    public void thumbUpdatePage(int pageno) {
        View cell = m_row.getChildAt(pageno);
        if (cell != null) cell.invalidate();
    }

    public void thumbClose() {
        m_row.removeAllViews();
        m_listener = null;
    }
}
