/*
 * Shows the grid state of one box: a box image from a drawable table, plus either the number of
 * grid slots left out of the total or a fixed text. The fixed text appears when there is no time1
 * value or when no slots remain. The host sets a BoxInfo with setBoxInfo. refresh, which
 * onCreateView also runs, then fetches fresh data for that box's IMEI with the stored token and
 * redraws through initView. onAttach runs before onCreateView, so the context and the spin
 * animation exist by the time the first refresh draws.
 */
package com.garbevan.box.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.dto.net.Callback;
import com.garbevan.box.dto.response.BoxInfoResponse;
import com.garbevan.box.entity.BoxInfo;
import com.garbevan.box.utils.Utils;

public class BoxInfoFragment extends Fragment {

	@ViewInject(R.id.box_image)
	private ImageView mBoxImage;

	@ViewInject(R.id.cur_grid)
	private TextView mCurGrid;

	@ViewInject(R.id.num_grid)
	private TextView mNumGrid;
	
	@ViewInject(R.id.caption)
	private TextView mCaption;

	/**
	 * Stays null until setBoxInfo is called. refresh does nothing while it is null, so setBoxInfo
	 * must come before onCreateView for the first load.
	 */
	private BoxInfo mBoxInfo = null;
	private Context mContext;
	/**
	 * Text shown when the box has no time1 value.
	 */
	private final static String DOSETIME_NULL = "无配方";
	/**
	 * Text shown when the current grid count has reached the total.
	 */
	private final static String DOSETIME_GONE = "药用完";
	/**
	 * A grid total equal to this picks the 28-slot row of box; any other total picks the 14-slot
	 * row.
	 */
	private final int NUM_MAX = 28;
	private AnimationDrawable mAnimationDrawable;
	private Animation mAnimation;
	
	/**
	 * Row 0 holds 15 drawables (a base image plus 1 to 14), and row 1 holds 29 (a base image plus
	 * 1 to 28). initView indexes a row directly by the current grid count.
	 */
	private int[][] box = new int[][] {
			{ R.drawable.box_14, R.drawable.box_14_1, R.drawable.box_14_2, R.drawable.box_14_3, R.drawable.box_14_4,
					R.drawable.box_14_5, R.drawable.box_14_6, R.drawable.box_14_7, R.drawable.box_14_8,
					R.drawable.box_14_9, R.drawable.box_14_10, R.drawable.box_14_11, R.drawable.box_14_12,
					R.drawable.box_14_13, R.drawable.box_14_14 },
			{ R.drawable.box_28, R.drawable.box_28_1, R.drawable.box_28_2, R.drawable.box_28_3, R.drawable.box_28_4,
					R.drawable.box_28_5, R.drawable.box_28_6, R.drawable.box_28_7, R.drawable.box_28_8,
					R.drawable.box_28_9, R.drawable.box_28_10, R.drawable.box_28_11, R.drawable.box_28_12,
					R.drawable.box_28_13, R.drawable.box_28_14, R.drawable.box_28_15, R.drawable.box_28_16,
					R.drawable.box_28_17, R.drawable.box_28_18, R.drawable.box_28_19, R.drawable.box_28_20,
					R.drawable.box_28_21, R.drawable.box_28_22, R.drawable.box_28_23, R.drawable.box_28_24,
					R.drawable.box_28_25, R.drawable.box_28_26, R.drawable.box_28_27, R.drawable.box_28_28 } };
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.boxinfo_fragment, container, false);
		ViewUtils.inject(this, view);
		refresh();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.spin);
		LinearInterpolator lin = new LinearInterpolator();
		mAnimation.setInterpolator(lin);
	}

	public void setBoxInfo(BoxInfo boxInfo) {
		this.mBoxInfo = boxInfo;
	}

	public BoxInfo getBoxInfo() {
		return mBoxInfo;
	}

	public void refresh() {
		if (mBoxInfo != null) {
			String token = Utils.getToken(mContext);
			String IMEI = mBoxInfo.getIMEI_id();
			TapcApp.getInstance().getHttpClient().getBoxInfo(token, IMEI, new Callback() {
				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(Object response) {
					// On a failed request the view is drawn from the BoxInfo last set or fetched,
					// which refresh has already checked is non-null.
					initView();
				}

				@Override
				public void onSuccess(Object response) {
					BoxInfoResponse boxInfoResponse = (BoxInfoResponse) response;
					// Only status 200 replaces mBoxInfo; the other statuses show a message and
					// leave the view as it was.
					if (boxInfoResponse.getStatus() == 200) {
						mBoxInfo = boxInfoResponse.getResponse();
						initView();
					} else if (boxInfoResponse.getStatus() == 201) {
						Toast.makeText(mContext, mContext.getString(R.string.box_notbelong), Toast.LENGTH_SHORT).show();
					} else if (boxInfoResponse.getStatus() == 301) {
						Toast.makeText(mContext, mContext.getString(R.string.warn_access), Toast.LENGTH_SHORT).show();
					} else if (boxInfoResponse.getStatus() == 401) {
						Toast.makeText(mContext, mContext.getString(R.string.warn_parameter), Toast.LENGTH_SHORT)
								.show();
					} else if (boxInfoResponse.getStatus() == 501) {
						Toast.makeText(mContext, mContext.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void initView() {
		if (mBoxInfo.getTime1() == null) {
			mNumGrid.setText(DOSETIME_NULL);
			mCurGrid.setVisibility(View.GONE);
			mCaption.setVisibility(View.GONE);
		} else {
			// The remaining count is total minus current, clamped at 0. For example, num 28 and
			// cur 5 show "23" and "/28" with image box[1][5]. num 14 and cur 14 show the used-up
			// text with box[0][14].
			int cur = Integer.valueOf(mBoxInfo.getGrid_real_cur());
			int num = Integer.valueOf(mBoxInfo.getGrid_num());
			if(num - cur == 0){
				mNumGrid.setText(DOSETIME_GONE);
				mCurGrid.setVisibility(View.GONE);
				mCaption.setVisibility(View.GONE);
			}else{
				int last = num - cur;
				if(last < 0) last = 0;
				mCurGrid.setText(String.valueOf(last));
				mNumGrid.setText("/" + String.valueOf(num));
				mCurGrid.setVisibility(View.VISIBLE);
				mCaption.setVisibility(View.VISIBLE);
			}
			// cur must lie in 0 to 14 for the 14-slot row, or in 0 to 28 for the 28-slot row, for
			// the index to fall inside the table.
			mBoxImage.setImageResource(box[num == NUM_MAX ? 1 : 0][cur]);
			// The spin animation loaded in onAttach is attached and restarted on each redraw.
			mBoxImage.setAnimation(mAnimation);  
	        mAnimation.start();  
			LogUtils.e("---BoxInfoFragment---");
		}
	}
}
