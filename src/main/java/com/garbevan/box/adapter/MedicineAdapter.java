/*
 * Lists dosage entries as rows showing the entry's time, today's date, and a MedicationView whose
 * type comes from the entry's dosage. Rows reuse recycled views through a ViewHolder kept in the
 * tag. getItem and getItemId return fixed values, so callers must read entries from their own list
 * by position.
 */
package com.garbevan.box.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbevan.box.R;
import com.garbevan.box.entity.DosageInfo;
import com.garbevan.box.widget.MedicationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MedicineAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Replaced by the constructor's list and kept by reference, so later changes to that list
	 * appear once the rows are bound again.
	 */
	private ArrayList<DosageInfo> mDosageInfos = new ArrayList<DosageInfo>();

	public MedicineAdapter(Context c, ArrayList<DosageInfo> arrayList) {
		mContext = c;
		mDosageInfos = arrayList;
	}

	@Override
	public int getCount() {
		return mDosageInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Formats month and day. Every row shows the current day, not a date stored in DosageInfo.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		Calendar calendar = Calendar.getInstance();
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.medicine_item, null);

			viewHolder = new ViewHolder();
			viewHolder.item = (RelativeLayout) convertView
					.findViewById(R.id.item);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.medicationview = (MedicationView) convertView
					.findViewById(R.id.medicine);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try {
			DosageInfo dosageInfo = mDosageInfos.get(position);

			// A null entry leaves a recycled row showing whatever it held before.
			if (dosageInfo != null) {

				viewHolder.time.setText(dosageInfo.getTime());
				viewHolder.date.setText(sdf.format(calendar.getTime())
						.toString());
				// A recycled row first goes back to no record and no background. A dosage of 3
				// also switches the row to the taken background.
				viewHolder.medicationview.setType(0);
				viewHolder.item.setBackgroundResource(0);
				// A dosage of 0 keeps type 0 and no background. Dosage 2 sets type 2 with no
				// background, and dosage 3 sets type 3 plus the taken background.
				if (dosageInfo.getDosage() != 0) {
					viewHolder.medicationview.setType(dosageInfo.getDosage());
					if (dosageInfo.getDosage() == 3)
						viewHolder.item
								.setBackgroundResource(R.drawable.taked_bg);
				}
			}
		} catch (Exception ex) {
			// Any exception while binding is printed, and the row is returned as it stands.
			ex.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout item;
		TextView time;
		TextView date;
		MedicationView medicationview;
	}
}
