/*
 * Supplies the five fragments of the main tabbed pager, one for each position from 0 to 4. As a
 * FragmentStatePagerAdapter, it calls getItem for a new fragment whenever a page is created and
 * saves the state of pages it drops.
 */
package quabedor.flippad.adapters;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import quabedor.flippad.activity.main.multi.fragments.InstagramFragment;
import quabedor.flippad.activity.main.multi.fragments.MyDownloadsPublicationsFragment;
import quabedor.flippad.activity.main.multi.fragments.NewsFragmentTabs;
import quabedor.flippad.activity.main.multi.fragments.PublicationsFragmentTabs;
import quabedor.flippad.activity.main.multi.fragments.VideosFragmentTabs;

public class ViewPagerTabAdapter extends FragmentStatePagerAdapter {

    public ViewPagerTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {

        Log.d("FRAGMENT", "position " + i);
        Fragment fragment = null;

        // The order of these cases fixes the order of the tabs; a position outside 0 to 4 gets
        // null, and getCount keeps the pager from asking for one.
        switch (i) {
            case 0:
                fragment = new PublicationsFragmentTabs();
                break;
            case 1:
                fragment = new MyDownloadsPublicationsFragment();
                break;
            case 2:
                fragment = new NewsFragmentTabs();
                break;
            case 3:
                fragment = new InstagramFragment();
                break;
            case 4:
                fragment = new VideosFragmentTabs();
                break;
            default:
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of cases handled in getItem.
        return 5;
    }
}
