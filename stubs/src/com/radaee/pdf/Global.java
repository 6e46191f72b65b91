// Stand-in for the Radaee PDF SDK's com.radaee.pdf.Global (native library set-up: fonts, cmaps,
// licence, temporary folder). This one only makes a temporary folder in the app's cache and empties
// it on RemoveTmp. Left out: native loading, licence checks, fonts and every render setting.
package com.radaee.pdf;

import android.content.Context;

import java.io.File;

public class Global {
    /** The temporary folder, set by Init. */
    public static String tmp_path;
    /** The default view mode index; always 0 here. */
    public static int def_view = 0;

    public static void Init(Context context) {
        File dir = new File(context.getCacheDir(), "rdtmp");
        dir.mkdirs();
        tmp_path = dir.getPath();
    }

    /** Deletes the files in the temporary folder. */
    public static void RemoveTmp() {
        File[] files = tmp_path == null ? null : new File(tmp_path).listFiles();
        if (files != null) for (File f : files) f.delete();
    }
}
