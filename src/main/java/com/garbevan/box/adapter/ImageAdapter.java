/*
 * Shows each box as a grid cell with its grid_real_cur over grid_num counts and a spinning box
 * picture chosen by the total. For every cell it binds, it also asks the server for that box's
 * details, using the stored token and the box's IMEI_id. Error statuses in the reply are shown as
 * toasts. The cell is drawn from the info field, which falls back to the entry from the
 * constructor's list.
 */
package com.garbevan.box.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.dto.net.Callback;
import com.garbevan.box.dto.response.BoxInfoResponse;
import com.garbevan.box.entity.BoxInfo;
import com.garbevan.box.utils.Utils;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<BoxInfo> mBoxInfos = new ArrayList<BoxInfo>();
	/**
	 * One animation loaded from R.anim.spin is shared by every cell; the linear interpolator makes
	 * it turn at constant speed.
	 */
	private Animation mAnimation;
	/**
	 * Total grid count that selects the larger box picture; any other count gets the smaller one.
	 */
	private static int max = 28;
	/**
	 * Index 1 is used when the total equals max, and index 0 for every other total.
	 */
	private int[] box = new int[] { R.drawable.box_14_14, R.drawable.box_28_28 };
	protected BoxInfo info;

	public ImageAdapter(Context c, ArrayList<BoxInfo> boxInfos) {
		mContext = c;
		mAnimation = AnimationUtils.loadAnimation(c, R.anim.spin);
		mAnimation.setInterpolator(new LinearInterpolator());

		mBoxInfos = boxInfos;
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return mBoxInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the BoxInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.image_item, null);
		}

		// Reset for each cell; this shared field is read after the request below is issued.
		info = null;

		TapcApp.getInstance()
				.getHttpClient()
				.getBoxInfo(Utils.getToken(mContext),
						mBoxInfos.get(position).getIMEI_id(), new Callback() {

							@Override
							public void onSuccess(Object obj) {
								BoxInfoResponse boxInfoResponse = (BoxInfoResponse) obj;
								// Status 200 stores the server's BoxInfo in info. Statuses 201,
								// 301, 401 and 501 each show a toast with their own string. Any
								// other status does nothing.
								if (boxInfoResponse.getStatus() == 200) {
									info = boxInfoResponse.getResponse();
								} else if (boxInfoResponse.getStatus() == 201) {
									Toast.makeText(
											mContext,
											mContext.getString(R.string.box_notbelong),
											Toast.LENGTH_SHORT).show();
								} else if (boxInfoResponse.getStatus() == 301) {
									Toast.makeText(
											mContext,
											mContext.getString(R.string.warn_access),
											Toast.LENGTH_SHORT).show();
								} else if (boxInfoResponse.getStatus() == 401) {
									Toast.makeText(
											mContext,
											mContext.getString(R.string.warn_parameter),
											Toast.LENGTH_SHORT).show();
								} else if (boxInfoResponse.getStatus() == 501) {
									Toast.makeText(
											mContext,
											mContext.getString(R.string.server_error),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onStart() {
							}

							// A failed request shows nothing and leaves info unchanged.
							@Override
							public void onFailure(Object obj) {
							}
						});

		// While info is still null, the cell uses the BoxInfo from the constructor's list.
		if (info == null) {
			info = mBoxInfos.get(position);
		}

		// Both counts are text parsed with Integer.valueOf, which throws on null or non-numeric
		// input. For example, "5" and "28" show 5 and /28 with the larger picture.
		int cur = Integer.valueOf(info.getGrid_real_cur());
		int num = Integer.valueOf(info.getGrid_num());
		((TextView) convertView.findViewById(R.id.cur_grid)).setText(String
				.valueOf(cur));
		((TextView) convertView.findViewById(R.id.num_grid)).setText("/"
				+ String.valueOf(num));
		((ImageView) convertView.findViewById(R.id.imgView))
				.setImageResource(box[num == max ? 1 : 0]);
		((ImageView) convertView.findViewById(R.id.imgView))
				.setAnimation(mAnimation);
		// The shared animation is restarted each time a cell is bound.
		mAnimation.startNow();

		return convertView;
	}
}
