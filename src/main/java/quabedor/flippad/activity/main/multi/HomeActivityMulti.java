package quabedor.flippad.activity.main.multi;

import androidx.appcompat.app.AppCompatActivity;

import quabedor.flippad.database.Publication;
import quabedor.flippad.rss.RssItem;

/**
 * The multi homes (bottom bar, tabs and drawer): what their fragments and card adapters call back.
 */
public abstract class HomeActivityMulti extends AppCompatActivity {

    public abstract void animateDialogDescription(Publication publication);

    public abstract void animateNewsDescription(RssItem rssItem);
}
