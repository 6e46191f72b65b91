/*
 * Feeds a ViewPager with images read from local files in one directory. Each page inflates the
 * gallery row layout and has Universal Image Loader display one file into it. Pages are added to
 * and removed from the pager directly, and the inflated root is the key object the pager tracks
 * for each page.
 */
package quabedor.flippad.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import quabedor.flippad.R;

public class GalleryAdapter extends PagerAdapter {

    private String path;
    private ArrayList<String> files;
    private String file;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;


    public GalleryAdapter(Context context, String path, ArrayList<String> files) {
        super();

        this.context = context;
        this.files = files;
        // Each + in the directory is replaced with %20 before it goes into the file URI, so a
        // directory given as my+photos becomes my%20photos.
        this.path = path.replace("+","%20");

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_loading)
                .showImageForEmptyUri(R.drawable.cover_notfound)
                .showImageOnFail(R.drawable.cover_notfound)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the inflated root itself, so that root must be a
        // RelativeLayout for this cast and the one in destroyItem.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.activity_gallery_row, container, false);

        ImageView imageView = (ImageView) viewLayout.findViewById(R.id.gallery_imageview);
        String file = "file:" + File.separator + File.separator + path + File.separator + files.get(position);

        imageLoader.displayImage(file, imageView, options);
        ((ViewPager) container).addView(viewLayout);
        return viewLayout;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
