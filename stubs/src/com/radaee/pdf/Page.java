// Stand-in for the Radaee PDF SDK's com.radaee.pdf.Page and its Page.Annotation (native page objects).
// Backed by an Apache PDFBox page: link annotation hit-test, page or region text (PDFTextStripper),
// text markup annotations, and an annotation's popup subject/text, with every edit saved to the file.
// Coordinates are "page space": PDF units, origin at the crop box's lower-left corner, y up.
// Left out: rendering, every annotation kind other than links for hit-testing, page rotation.
package com.radaee.pdf;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquiggly;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationStrikeout;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationUnderline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.PDFTextStripperByArea;

public class Page {
    private final Document doc;
    private final PDPage pd;
    private final int index;

    Page(Document doc, int index) {
        this.doc = doc;
        this.pd = doc.pd.getPage(index);
        this.index = index;
    }

    /** The topmost link annotation whose rectangle holds (x, y), or null. */
    public Annotation GetAnnotFromPoint(float x, float y) {
        PDRectangle box = pd.getCropBox();
        try {
            List<PDAnnotation> list = pd.getAnnotations();
            for (int i = list.size() - 1; i >= 0; i--) {
                PDAnnotation a = list.get(i);
                if (a instanceof PDAnnotationLink && a.getRectangle() != null
                        && a.getRectangle().contains(x + box.getLowerLeftX(), y + box.getLowerLeftY()))
                    return new Annotation(a);
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    /** Text inside rect {left, bottom, right, top}, or of the whole page when rect is null. */
    public String GetText(float[] rect) {
        try {
            if (rect == null) {
                PDFTextStripper s = new PDFTextStripper();
                s.setStartPage(index + 1);
                s.setEndPage(index + 1);
                return s.getText(doc.pd);
            }
            PDFTextStripperByArea s = new PDFTextStripperByArea();
            float h = pd.getCropBox().getHeight();
            s.addRegion("r", new Rectangle2D.Float(rect[0], h - rect[3], rect[2] - rect[0], rect[3] - rect[1]));
            s.extractRegions(pd);
            return s.getTextForRegion("r");
        } catch (IOException e) {
            return "";
        }
    }

    /** Adds a text markup over rect {left, bottom, right, top}: type 0 highlight, 1 underline,
     *  2 strikeout, 4 squiggly. False for another type or when the document cannot be saved. */
    public boolean AddMarkup(float[] rect, int type) {
        PDAnnotationTextMarkup m = type == 0 ? new PDAnnotationHighlight() : type == 1 ? new PDAnnotationUnderline()
                : type == 2 ? new PDAnnotationStrikeout() : type == 4 ? new PDAnnotationSquiggly() : null;
        if (m == null || !doc.CanSave()) return false;
        PDRectangle box = pd.getCropBox();
        float l = rect[0] + box.getLowerLeftX(), b = rect[1] + box.getLowerLeftY();
        float r = rect[2] + box.getLowerLeftX(), t = rect[3] + box.getLowerLeftY();
        m.setRectangle(new PDRectangle(l, b, r - l, t - b));
        m.setQuadPoints(new float[]{l, t, r, t, l, b, r, b});
        m.setColor(new PDColor(new float[]{1, 1, 0}, PDDeviceRGB.INSTANCE));
        try {
            pd.getAnnotations().add(m);
        } catch (IOException e) {
            return false;
        }
        return doc.save();
    }

    public class Annotation {
        private final PDAnnotation a;

        Annotation(PDAnnotation a) {
            this.a = a;
        }

        /** The URI of a link's URI action, else null. */
        public String GetURI() {
            PDAction act = ((PDAnnotationLink) a).getAction();
            return act instanceof PDActionURI ? ((PDActionURI) act).getURI() : null;
        }

        /** 0-based page index of a link's destination (or GoTo action), else -1. */
        public int GetDest() {
            try {
                PDAnnotationLink l = (PDAnnotationLink) a;
                PDDestination d = l.getDestination();
                if (d == null && l.getAction() instanceof PDActionGoTo) d = ((PDActionGoTo) l.getAction()).getDestination();
                if (d instanceof PDNamedDestination)
                    d = doc.pd.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) d);
                return d instanceof PDPageDestination ? ((PDPageDestination) d).retrievePageNumber() : -1;
            } catch (IOException e) {
                return -1;
            }
        }

        public String GetPopupSubject() {
            return a.getCOSObject().getString(COSName.SUBJ);
        }

        public String GetPopupText() {
            return a.getContents();
        }

        /** Sets the subject and saves the file; unsaved (memory only) when the document cannot be saved. */
        public void SetPopupSubject(String subj) {
            a.getCOSObject().setString(COSName.SUBJ, subj);
            doc.save();
        }

        public void SetPopupText(String text) {
            a.setContents(text);
            doc.save();
        }

        /** Removes the annotation from its page and saves; false when the document cannot be saved. */
        public boolean RemoveFromPage() {
            try {
                return doc.CanSave() && pd.getAnnotations().remove(a) && doc.save();
            } catch (IOException e) {
                return false;
            }
        }
    }
}
