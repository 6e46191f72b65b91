// Stand-in for the Radaee PDF SDK's com.radaee.view.PDFVPage (a page as laid out in a view: position,
// zoom, render cache). This one only carries the Page it shows. Left out: layout, rendering, caching.
package com.radaee.view;

import com.radaee.pdf.Page;

public class PDFVPage {
    private final Page m_page;

    public PDFVPage(Page page) {
        m_page = page;
    }

    public Page GetPage() {
        return m_page;
    }
}
