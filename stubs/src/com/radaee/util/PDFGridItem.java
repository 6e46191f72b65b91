// Stand-in for the Radaee PDF SDK's com.radaee.util.PDFGridItem (a file-browser cell showing a folder
// icon or a rendered first page). This one is a TextView holding the entry's name (a folder, "..",
// or a PDF file) and opens the file into a Document. Left out: icons and page rendering.
package com.radaee.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.radaee.pdf.Document;

import java.io.File;

public class PDFGridItem extends TextView {
    private final File m_file;

    PDFGridItem(Context context, File file) {
        super(context);
        m_file = file;
        setText(file.isDirectory() ? file.getName() + "/" : file.getName());
        setGravity(Gravity.CENTER);
        setPadding(8, 24, 8, 24);
    }

    public boolean is_dir() {
        return m_file.isDirectory();
    }

    /** The entry's name: a folder name, "..", or a file name. */
    public String get_name() {
        return m_file.getName();
    }

    /** Opens this file into doc; returns Document.Open's code (0 opened, -1 password, -3 damaged, -10 unreadable). */
    public int open_doc(Document doc, String password) {
        return doc.Open(m_file.getPath(), password);
    }
}
