/*
 * Inflates the given row layout for each HomeActivityMenu and fills in its icon and title, reusing
 * recycled rows through a holder kept in the row's tag.
 */
package quabedor.flippad.activity.main.mono;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import quabedor.flippad.R;

public class HomeActivityMenuAdapter extends ArrayAdapter<HomeActivityMenu> {

	Context context;
	int layoutResourceId;
	HomeActivityMenu data[] = null;
	
	public HomeActivityMenuAdapter(Context context, int layoutResourceId, HomeActivityMenu[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		HomeActivityMenuHolder holder = null;
		
		if (row == null) {
			// The context must be an Activity, since the cast used to get its inflater fails
			// otherwise.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new HomeActivityMenuHolder();
			holder.imgIcon = (ImageView) row.findViewById(R.id.menu_icon);
			holder.txtTitle = (TextView) row.findViewById(R.id.menu_title);
			// Storing the holder lets recycled rows skip the findViewById lookups.
			row.setTag(holder);
		} else {
			holder = (HomeActivityMenuHolder) row.getTag();
		}
		// position indexes the same array passed to the superclass, so it stays within its bounds.
		HomeActivityMenu menu = data[position];
		holder.txtTitle.setText(menu.title);
		holder.imgIcon.setImageResource(menu.icon);
		return row;
	}

	static class HomeActivityMenuHolder {
		ImageView imgIcon;
		TextView txtTitle;
	} 
}
