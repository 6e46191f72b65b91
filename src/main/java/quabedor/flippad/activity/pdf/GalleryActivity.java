package quabedor.flippad.activity.pdf;

import android.app.Activity;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import quabedor.flippad.R;
import quabedor.flippad.adapters.GalleryAdapter;

/**
 * Pages through the images of a PDF's media folder: the folder comes in the "path" extra and its
 * image names in "files".
 */
public class GalleryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ViewPager pager = (ViewPager) findViewById(R.id.galleryViewPager);
        pager.setAdapter(new GalleryAdapter(this, getIntent().getStringExtra("path"), getIntent().getStringArrayListExtra("files")));
    }
}
