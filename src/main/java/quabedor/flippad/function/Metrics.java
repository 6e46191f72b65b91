package quabedor.flippad.function;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size, used to lay out for phones and tablets.
 */
public class Metrics {

    /** The screen's diagonal in inches. */
    public double getDiagonale(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double width = dm.widthPixels / (double) dm.xdpi;
        double height = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(width * width + height * height);
    }
}
