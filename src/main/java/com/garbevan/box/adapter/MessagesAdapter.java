/*
 * Lists messages, each with its date, its content, and either an arrow or a checkbox depending on
 * the static delete flag. Unread content is drawn in main_style_color and read content in
 * main_style_color_alpha_54. setRead marks an item read and redraws the list. Taps, long presses
 * and checkbox changes are forwarded with their position to an onMessageItemClickListener, and
 * each row's checked state is read from the static selects map.
 */
package com.garbevan.box.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbevan.box.R;
import com.garbevan.box.adpater.base.ArrayAdapter;
import com.garbevan.box.entity.MessageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagesAdapter extends ArrayAdapter<MessageInfo> {
	/**
	 * Checked state keyed by position and shared by all instances because it is static; positions
	 * without an entry are drawn unchecked.
	 */
	public static Map<Integer, Boolean> selects = new HashMap<Integer, Boolean>();
	/**
	 * False shows arrows; true shows checkboxes so rows can be picked.
	 */
	public static Boolean delete = false;
	private onMessageItemClickListener mItemClickListener;

	public MessagesAdapter(Context context, List<MessageInfo> objects) {
		super(context, objects);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView, so every row gets its own
		// listeners bound to its position.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.message_item, null);
		final ViewHolder holder = new ViewHolder();
		holder.item = (RelativeLayout) view.findViewById(R.id.item);
		holder.datetime = (TextView) view.findViewById(R.id.msg_datetime);
		holder.content = (TextView) view.findViewById(R.id.msg_content);
		holder.arrow = (ImageView) view.findViewById(R.id.arrow);
		holder.check = (CheckBox) view.findViewById(R.id.check);
		view.setTag(holder);
		if (delete) {
			holder.arrow.setVisibility(View.GONE);
			holder.check.setVisibility(View.VISIBLE);
		} else {
			holder.arrow.setVisibility(View.VISIBLE);
			holder.check.setVisibility(View.GONE);
		}

		// The checked state is applied before the listener below is set, so this setChecked
		// reports no change.
		if (selects.get(position) != null) {

			holder.check.setChecked(selects.get(position));
		} else {

			holder.check.setChecked(false);
		}
		holder.datetime.setText(mItems.get(position).getDatetime());
		// Read state is the text "true"; any other value, "false" included, is drawn as unread. A
		// null value throws here.
		if (mItems.get(position).getRead().equals("true")) {

			holder.content.setTextColor(mContext.getResources().getColor(
					R.color.main_style_color_alpha_54));
		} else {
			holder.content.setTextColor(mContext.getResources().getColor(
					R.color.main_style_color));
		}
		holder.content.setText(mItems.get(position).getContent());

		holder.item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(v, position);
				}
			}
		});
		holder.item.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemLongClick(v, position);
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		holder.check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					// Passes the position on and does not change selects itself.
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (mItemClickListener != null) {
							mItemClickListener.onItemCheck(buttonView,
									position);
						}
					}
				});
		return view;
	}

	public void setItemClickListener(onMessageItemClickListener listener) {
		this.mItemClickListener = listener;
	}

	/**
	 * Stores the read flag as "true", then calls notifyDataSetChanged so the row is drawn again in
	 * the read color.
	 */
	public void setRead(int position) {
		mItems.get(position).setRead("true");
		notifyDataSetChanged();
	}

	static class ViewHolder {
		RelativeLayout item;
		TextView datetime;
		TextView content;
		ImageView arrow;
		CheckBox check;
	}

	/**
	 * Callbacks for a row's tap, long press and checkbox change, each given the view involved and
	 * the row position.
	 */
	public interface onMessageItemClickListener {
		void onItemLongClick(View v, int position);

		void onItemClick(View v, int position);

		void onItemCheck(View v, int position);
	}
}
