// Stand-in for the Radaee PDF SDK's com.radaee.view.PDFViewThumb (the thumbnail strip's layout and
// render logic). Only its listener interface is used by the app; com.radaee.util.PDFThumbView calls
// it when a thumbnail is tapped. Left out: all layout and rendering.
package com.radaee.view;

public class PDFViewThumb {
    public interface PDFThumbListener {
        /** A thumbnail was tapped; pageno is the 0-based page index. */
        void OnPageClicked(int pageno);
    }
}
