/*
 * Renders a list of BoxInfo rows, highlighting at most one row: the one whose position equals
 * selectItem. Callers either build it with a list and a starting selection or fill the list later,
 * and they call setSelectItem to move the highlight. Rows reuse recycled convertViews through a
 * ViewHolder kept in the view's tag.
 */
package com.garbevan.box.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbevan.box.R;
import com.garbevan.box.entity.BoxInfo;
import com.garbevan.box.entity.Owner;

import java.util.ArrayList;

public class BoxAdapter extends ArrayListAdapter<BoxInfo> {

	/**
	 * -1 matches no position, so no row is highlighted until setSelectItem or the three-argument
	 * constructor sets one.
	 */
	private int selectItem = -1;

	public BoxAdapter(Activity c) {
		super(c);
	}

	public BoxAdapter(Activity context, ArrayList<BoxInfo> entities,
			int selectItem) {
		super(context);
		// The caller's list is assigned directly to the base field mList, which getView reads by
		// position.
		mList = entities;
		this.selectItem = selectItem;
	}

	public void setList(ArrayList<BoxInfo> list) {
		super.setList(list);
	}

	public Object getItem(int position) {
		return super.getItem(position);
	}

	public long getItemId(int position) {
		return super.getItemId(position);
	}

	public void addItem(BoxInfo t) {
		super.addItem(t);
	}

	public void addItems(ArrayList<BoxInfo> list) {
		super.addItems(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// Child views are inflated and looked up only for a fresh row; a recycled row takes its
		// holder from the tag set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.box_item, null);

			viewHolder = new ViewHolder();
			viewHolder.box_name = (TextView) convertView
					.findViewById(R.id.box_name);
			viewHolder.sel_flag = (TextView) convertView
					.findViewById(R.id.sel_flag);
			viewHolder.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.sel);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try {
			// Both branches set all three views, because a recycled row may still carry the
			// highlight of the row it showed last.
			if (selectItem == position) {
				viewHolder.box_name.setSelected(true);
				viewHolder.sel_flag.setVisibility(View.VISIBLE);
				viewHolder.relativeLayout.setBackgroundColor(mContext
						.getResources().getColor(R.color.white_gray_bg));
			} else {
				viewHolder.box_name.setSelected(false);
				viewHolder.sel_flag.setVisibility(View.GONE);
				viewHolder.relativeLayout.setBackgroundResource(0);
			}

			// The box's own name is used when it is not null, otherwise the owner's name.
			Owner owner = mList.get(position).getOwner();
			String name = mList.get(position).getName();
			if (name == null) {
				name = owner.getName();
			}
			viewHolder.box_name.setText(name);
		} catch (Exception ex) {
			// Any failure while binding is printed, and the view is returned still showing
			// whatever it held before. Examples are a position outside mList, or a null owner when
			// the name is null.
			ex.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		TextView box_name;
		TextView sel_flag;
		RelativeLayout relativeLayout;

	}

	/**
	 * This only stores the position; the highlight moves the next time getView binds the rows.
	 */
	public void setSelectItem(int position) {
		this.selectItem = position;
	}

}
