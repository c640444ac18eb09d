/*
 * Supplies rows for a drawer menu from a list of DrawerItem, each showing the item name in a
 * shared font. The row whose index equals AppData's current category position gets a red title. If
 * that index is 0 to 3, it also gets an icon. Every row reports itself as enabled.
 */
package com.pelnodor.neo.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnodor.neo.AppData;
import com.pelnodor.neo.R;
import com.pelnodor.neo.data.DrawerItem;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {

	Context context;
	ArrayList<DrawerItem> items;
	LayoutInflater inflater;

	public MenuListAdapter(Context context, ArrayList<DrawerItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id follows the slot, not the item, when the list changes.
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;

		isEnabled(position);
		// A new row is inflated on every call and the passed convertView is replaced. No row
		// carries the color or icon of a previous binding.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);

		txtTitle.setText(items.get(pos).getItemName());
		txtTitle.setTypeface(AppData.getFont_DINlight(this.context));
		convertView.refreshDrawableState();
		// Only the selected row is recolored. The other rows keep the layout's default color and
		// icon, and a selected row at index 4 or higher gets no icon.
		if (pos == AppData.getcurrentCatPos()) {
			txtTitle.setTextColor(context.getResources().getColor(R.color.red));
			if (pos == 0) {
				imgIcon.setImageResource(R.drawable.headline_icons);
			} else if (pos == 1) {
				imgIcon.setImageResource(R.drawable.ic_live);
			} else if (pos == 2) {
				imgIcon.setImageResource(R.drawable.ic_shows);
			} else if (pos == 3) {
				imgIcon.setImageResource(R.drawable.ic_about);
			}
		}

		return convertView;
	}

}
