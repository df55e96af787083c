/*
 * Shows the members of a family group as rows with portrait, name, phone number, a label for the
 * current user, and either an edit button or a checkbox. The static fields edit and selects are
 * shared by every instance; they choose the row mode and the checked state per position. Taps are
 * not handled here: each one is forwarded with its position to an
 * onFamilyMembersItemClickListener. The relation string comes from the current user's own entry in
 * the constructor. When it maps another member's user name, getView shows the mapped name instead
 * of the member's own.
 */
package com.garbevan.box.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.util.LogUtils;
import com.garbevan.box.Portrait;
import com.garbevan.box.R;
import com.garbevan.box.adpater.base.ArrayAdapter;
import com.garbevan.box.entity.FamilyMembers;
import com.garbevan.box.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class FamilyMembersAdapter extends ArrayAdapter<FamilyMembers> {
	/**
	 * Checked state keyed by row position; a position without an entry is drawn unchecked. Because
	 * the map is static, its entries outlive any one adapter instance.
	 */
	public static Map<Integer, Boolean> selects = new HashMap<Integer, Boolean>();
	/**
	 * True shows the edit button on every row; false shows checkboxes, except on admin rows.
	 */
	public static Boolean edit = true;
	private onFamilyMembersItemClickListener mItemClickListener;
	/**
	 * Raw relation text; getView turns it with Utils.toHashMap into a map from user name to
	 * display name.
	 */
	private String relation = null;

	public FamilyMembersAdapter(Context context, List<FamilyMembers> objects) {
		super(context, objects);
		// Scans every member for the logged-in user's entry. If several entries match, the last
		// one with a non-null relation wins.
		for (FamilyMembers user : mItems) {
			if (Utils.getUserName(mContext).equals(user.getUser())) {
				if (user.getRelation() != null) {
					setRelation(user.getRelation());
				}
			}

		}
	}

	public void setItemClickListener(onFamilyMembersItemClickListener listener) {
		this.mItemClickListener = listener;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getRelation() {
		return relation;
	}

	public void editItem(int position, String nickname) {
		mItems.get(position).setName(nickname);
	}

	/**
	 * The disk-cached image for this member's portrait URL is cleared, so a later download fetches
	 * it again. The new bitmap is stored on the member, and getView prefers it over the URL.
	 */
	public void editProfile(int position, Bitmap bitmape) {
		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.clearDiskCache(com.garbevan.box.dto.net.UrlConsts.URL_GEN_PORTRAIT
				+ mItems.get(position).getPortrait());
		mItems.get(position).setBitmape(bitmape);
	}

	public String getItemUserName(int position) {
		return mItems.get(position).getUser();
	}

	/**
	 * Makes position the only admin: every member is first set to "0", then the chosen one to "1".
	 */
	public void setItemAdmin(int position) {
		for (int i = 0; i < mItems.size(); i++) {
			mItems.get(i).setAdmin("0");
		}
		mItems.get(position).setAdmin("1");
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each row's listeners
		// and checked state belong to that position alone.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.family_members_item, null);
		final ViewHolder holder = new ViewHolder();
		holder.item = (RelativeLayout) view.findViewById(R.id.item);
		holder.profile_bg = (ImageView) view.findViewById(R.id.profile_bg);
		holder.user_portrait = (ImageView) view
				.findViewById(R.id.user_portrait);
		holder.user_account = (TextView) view.findViewById(R.id.user_account);
		holder.user_name = (TextView) view.findViewById(R.id.user_name);
		holder.user_msg = (TextView) view.findViewById(R.id.user_msg);
		holder.user_edit = (TextView) view.findViewById(R.id.user_edit);
		holder.check = (CheckBox) view.findViewById(R.id.check);

		view.setTag(holder);

		if (edit) {
			holder.user_edit.setVisibility(View.VISIBLE);
			holder.check.setVisibility(View.GONE);
		} else {
			holder.user_edit.setVisibility(View.GONE);
			holder.check.setVisibility(View.VISIBLE);
		}
		holder.user_account.setText(mContext.getResources().getString(
				R.string.phone_number)
				+ mItems.get(position).getUser());

		// Admin rows show profile_bg and the edit button even in checkbox mode, overriding the
		// choice above. Integer.valueOf throws if getAdmin is not numeric text.
		if (Integer.valueOf(mItems.get(position).getAdmin()) == 1) {
			holder.profile_bg.setVisibility(View.VISIBLE);
			holder.user_edit.setVisibility(View.VISIBLE);
			holder.check.setVisibility(View.GONE);
		}

		// Portrait source in order: a bitmap set through editProfile, then a download from
		// URL_GEN_PORTRAIT plus the portrait name, then the default profile drawable.
		if (mItems.get(position).getBitmap() != null) {
			holder.user_portrait.setImageBitmap(mItems.get(position)
					.getBitmap());
		} else if (mItems.get(position).getPortrait() != null) {
			String imageUrl = com.garbevan.box.dto.net.UrlConsts.URL_GEN_PORTRAIT
					+ mItems.get(position).getPortrait();
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			// Downloads are cached on disk only, not in memory, which is why editProfile clears
			// the disk entry.
			bitmapUtils.configDiskCacheEnabled(true);
			bitmapUtils.configMemoryCacheEnabled(false);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.profile);
			bitmapUtils.display(holder.user_portrait, imageUrl,
					new BitmapLoadCallBack<View>() {

						@Override
						public void onLoadCompleted(View arg0, String arg1,
								Bitmap bitmap,
								BitmapDisplayConfig arg3,
								BitmapLoadFrom arg4) {
							LogUtils.e("onLoadCompleted");
							// The loaded image is cropped round and scaled to the width and height
							// of the default profile drawable, so it matches the placeholder's
							// size.
							bitmap = Portrait.toRoundBitmap(bitmap);
							Bitmap defaultBitmap = BitmapFactory.decodeResource(
									mContext.getResources(),
									R.drawable.profile);
							bitmap = Portrait.zoomImg(bitmap,
									defaultBitmap.getWidth(), defaultBitmap.getHeight());
							holder.user_portrait.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadFailed(View arg0, String arg1,
								Drawable arg2) {
							holder.user_portrait.setBackground(arg2);
							LogUtils.e("onLoadFailed");
						}
					});
		} else {
			holder.user_portrait.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.profile));
		}
		// Only the current user's row gets the me label; other rows keep the layout's own text,
		// since each row is freshly inflated.
		if (Utils.getUserName(mContext).equals(mItems.get(position).getUser())) {
			holder.user_msg.setText(mContext.getResources().getString(
					R.string.me));
		}
		if (relation != null) {
			// The relation string is parsed again for every row drawn.
			Map relations = Utils.toHashMap(relation);

			// A member with a mapped name shows that name; a member without one falls back to
			// their own name.
			if (relations.get(mItems.get(position).getUser()) != null) {
				holder.user_name.setText((String) relations.get(mItems.get(position)
						.getUser()));
			} else {
				holder.user_name.setText(mItems.get(position).getName());
			}

		} else {
			holder.user_name.setText(mItems.get(position).getName());
		}

		holder.item.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemLongClick(v, position);
				}
				// Returning false reports the long press as not consumed.
				return false;
			}
		});

		// The checked state is restored before the change listener is attached, so this setChecked
		// does not trigger onItemCheck.
		if (selects.get(position) != null) {

			holder.check.setChecked(selects.get(position));
		} else {

			holder.check.setChecked(false);
		}

		holder.check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					// Only reports the position and does not write selects, so the state drawn
					// next time comes from whatever the listener stores there.
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (mItemClickListener != null) {
							mItemClickListener.onItemCheck(buttonView,
									position);
						}
					}
				});
		holder.user_edit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemEdit(v, position);
				}
			}
		});

		holder.user_portrait.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemPortrait(v, position);
				}
			}
		});
		return view;
	}

	static class ViewHolder {
		RelativeLayout item;
		ImageView profile_bg;
		ImageView user_portrait;
		TextView user_name;
		TextView user_account;
		TextView user_msg;
		TextView user_edit;
		CheckBox check;
	}

	/**
	 * Callbacks for a row's long press, checkbox change, edit button and portrait tap, each given
	 * the view involved and the row position.
	 */
	public interface onFamilyMembersItemClickListener {
		void onItemLongClick(View v, int position);

		void onItemCheck(View v, int position);

		void onItemEdit(View v, int position);

		void onItemPortrait(View v, int position);
	}
}
