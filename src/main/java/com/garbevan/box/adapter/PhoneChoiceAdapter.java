/*
 * Shows a list of phone-number strings, one row per entry with a check box, and reuses row views
 * by keeping their child views in a holder stored as the row's tag.
 */
package com.garbevan.box.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevan.box.R;
import com.garbevan.box.adpater.base.ArrayAdapter;

import java.util.List;

public class PhoneChoiceAdapter extends ArrayAdapter<String> {

	public PhoneChoiceAdapter(Context context, final List<String> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.phone_choice_item, null);
			holder = new ViewHolder();
			holder.item = (LinearLayout) convertView.findViewById(R.id.item);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.check = (CheckBox) convertView.findViewById(R.id.check);

			// Storing the holder on the row means a recycled row can skip the three findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The base ArrayAdapter supplies mContext and mItems from the constructor, and position
		// indexes straight into that list.
		holder.phone.setText(mItems.get(position));
		// the first entry is selected by default
		holder.check.setChecked(position == 0);
		return convertView;
	}

	/**
	 * Caches a row's child views so rebinding only sets text and check state.
	 */
	static class ViewHolder {
		LinearLayout item;
		CheckBox check;
		TextView phone;
	}

	public interface onPhoneChoiceClickListener {
		void onItemClick(View view, int position);
	}
}
