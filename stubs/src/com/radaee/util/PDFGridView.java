// Stand-in for the Radaee PDF SDK's com.radaee.util.PDFGridView (a grid file browser with rendered
// thumbnails). This one is a GridView whose items are PDFGridItem views: the sub-folders and .pdf
// files of the current folder, sorted by name, with ".." first below the root. Item clicks go to the
// listener set with setOnItemClickListener; the view passed there is the PDFGridItem.
// Left out: thumbnail rendering and background loading.
package com.radaee.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PDFGridView extends GridView {
    private File m_root;
    private File m_cur;

    public PDFGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(AUTO_FIT);
        setColumnWidth(240);
    }

    public void PDFSetRootPath(String path) {
        m_root = new File(path);
        show(m_root);
    }

    /** Enters the named sub-folder of the current folder; ".." goes up one level. */
    public void PDFGotoSubdir(String name) {
        show("..".equals(name) ? m_cur.getParentFile() : new File(m_cur, name));
    }

    public void close() {
        setAdapter(null);
    }

    private void show(File dir) {
        m_cur = dir;
        final List<PDFGridItem> items = new ArrayList<>();
        if (!dir.equals(m_root)) items.add(new PDFGridItem(getContext(), new File(dir, "..")));
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files)
                if (f.isDirectory() || f.getName().toLowerCase().endsWith(".pdf"))
                    items.add(new PDFGridItem(getContext(), f));
        }
        setAdapter(new BaseAdapter() {
            public int getCount() {
                return items.size();
            }

            public Object getItem(int i) {
                return items.get(i);
            }

            public long getItemId(int i) {
                return i;
            }

            public View getView(int i, View convertView, ViewGroup parent) {
                return items.get(i);
            }
        });
    }
}
