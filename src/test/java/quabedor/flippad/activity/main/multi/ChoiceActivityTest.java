package quabedor.flippad.activity.main.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import quabedor.flippad.Host;
import quabedor.flippad.R;

/** Job 10: the choice (app_type "3") shows both categories' latest covers; a cover opens the drawer home for its code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "mcc003-w360dp-h1000dp")
public class ChoiceActivityTest {

    private static List<String> titles(Activity home) {
        RecyclerView list = home.findViewById(R.id.recycler_view_publications);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.publicationTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void coverOpensTheDrawerHomeOfItsCategory() throws Exception {
        Host host = new Host();
        Activity choice = host.launch();
        assertTrue(choice instanceof ChoiceActivity);
        // the covers PlistService downloaded for app_type "3"
        assertNotNull(((BitmapDrawable) ((ImageView) choice.findViewById(R.id.firstCategoryCover)).getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((ImageView) choice.findViewById(R.id.secondCategoryCover)).getDrawable()).getBitmap());

        choice.findViewById(R.id.firstCategoryImage).performClick();
        host.settle();
        Activity home = host.top();
        assertTrue(home instanceof HomeActivityMultiNew);
        assertEquals(1, host.stack.size());
        assertEquals(List.of("Printemps 2024", "Hiver 2024"), titles(home));

        // Back from a category reopens the drawer home without one
        home.onBackPressed();
        host.settle();
        assertTrue(host.top() instanceof HomeActivityMultiNew);
        assertEquals(4, titles(host.top()).size());
    }
}
