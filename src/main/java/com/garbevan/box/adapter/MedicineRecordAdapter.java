/*
 * Lists dose records as rows. Each row shows text from Utils.getRecord for the record's dose
 * message, a MedicationRecordView set from that message and the record's datetime, and an error
 * background for some messages. Rows reuse recycled views through a ViewHolder kept in the tag,
 * and getItem and getItemId return fixed values.
 */
package com.garbevan.box.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.box.R;
import com.garbevan.box.entity.DosageRecord;
import com.garbevan.box.utils.Utils;
import com.garbevan.box.widget.MedicationRecordView;

import java.util.ArrayList;

public class MedicineRecordAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept by reference from the constructor; getCount and getView read it by position.
	 */
	private ArrayList<DosageRecord> mDosageRecords = new ArrayList<DosageRecord>();

	public MedicineRecordAdapter(Context c, ArrayList<DosageRecord> arrayList) {
		mContext = c;
		mDosageRecords = arrayList;
	}

	@Override
	public int getCount() {
		return mDosageRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.record_item, null);

			viewHolder = new ViewHolder();
			viewHolder.recordbg = (ImageView) convertView
					.findViewById(R.id.recordbg);
			viewHolder.record = (TextView) convertView.findViewById(R.id.record);
			viewHolder.medicationview = (MedicationRecordView) convertView
					.findViewById(R.id.recordIcon);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try {
			DosageRecord dosageRecord = mDosageRecords.get(position);

			if (dosageRecord != null) {
				// 记录状态为 2 或 11 时显示错误背景
				if (dosageRecord.getDoseMsg() == 2
						|| dosageRecord.getDoseMsg() == 11) {
					viewHolder.recordbg.setBackgroundResource(R.drawable.error_bg);
				} else {
					viewHolder.recordbg.setBackgroundResource(0);
				}

				// The text and the icon both come from the same doseMsg value, so the two always
				// describe the same state.
				viewHolder.record.setText(Utils.getRecord(mContext,
						dosageRecord.getDoseMsg()));
				viewHolder.medicationview.setType(dosageRecord.getDoseMsg(),
						dosageRecord.getDatetime());

			}
		} catch (Exception ex) {
			// Exceptions from binding are printed, and the view is still returned.
			ex.printStackTrace();
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView recordbg;
		TextView record;
		MedicationRecordView medicationview;
	}
}
