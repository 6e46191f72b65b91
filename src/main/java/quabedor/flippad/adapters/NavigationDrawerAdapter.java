/*
 * Backs the navigation drawer list, where each row shows an item's icon, its title and, when the
 * item asks for it, a counter. Rows are recycled through convertView, so every shown field is set
 * again on each call. The item id is simply the position.
 */
package quabedor.flippad.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import quabedor.flippad.R;

public class NavigationDrawerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NavigationDrawerItem> navDrawerItems;

    public NavigationDrawerAdapter(Context context, ArrayList<NavigationDrawerItem> navDrawerItems){
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row root's layout_ attributes are not applied here
            // and the list supplies its own layout params.
            convertView = inflater.inflate(R.layout.activity_home_drawer_list, null);
        }

        // The three views are looked up again on every call, because no holder is kept in the
        // row's tag.
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.drawer_list_icon);
        TextView titleTxt = (TextView) convertView.findViewById(R.id.drawer_list_title);
        TextView counterTxt = (TextView) convertView.findViewById(R.id.drawer_list_counter);

        imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
        // Icon and title are always overwritten, so a recycled row never keeps the previous item's
        // values.
        titleTxt.setText(navDrawerItems.get(position).getTitle());

        // The counter is set and shown only when the item asks for it; a recycled row may come
        // with it hidden.
        if(navDrawerItems.get(position).getCounterVisibility()){
            counterTxt.setText(navDrawerItems.get(position).getCount());
            counterTxt.setVisibility(View.VISIBLE);
        }else{
            counterTxt.setVisibility(View.GONE);
        }

        return convertView;
    }
}
