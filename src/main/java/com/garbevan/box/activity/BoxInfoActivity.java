/*
 * Shows one box's details: its IMEI, taken from the "MESSAGE_CONTENT" intent extra, both as text
 * and as an image rendered into the IMEIQR view once layout gives that view a size. The
 * unsubscribe button opens a confirmation dialog. Confirming sends a delete request for the IMEI
 * under the signed-in user name. On status 200 the screen asks the app's registered load listener,
 * if there is one, to reload, and then closes. Statuses 201, 202 and 501 show a message and leave
 * the screen open.
 */
package com.garbevan.box.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.dto.net.Callback;
import com.garbevan.box.dto.response.DeleteBoxResponse;
import com.garbevan.box.utils.Utils;

public class BoxInfoActivity extends Activity {

	@ViewInject(R.id.IMEIQR)
	private ImageView mIMEIQR;

	@ViewInject(R.id.qr_text)
	private TextView mQRText;

	private String mIMEI;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boxinfo);
		ViewUtils.inject(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// The extra must be present and at least 15 characters long. Only its first 15 characters
		// are shown, while the full string is used for the image and the delete request.
		mIMEI = getIntent().getStringExtra("MESSAGE_CONTENT").toString();
		mQRText.setText(String.format(getResources().getString(R.string.box_imei), mIMEI.substring(0, 15)));
		final ViewTreeObserver vto = mIMEIQR.getViewTreeObserver();
		// Width and height are 0 until layout, so the image is built from the layout callback. The
		// listener is not removed, so it runs again on each later layout pass with the view's
		// current size.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int width = mIMEIQR.getWidth();
				int height = mIMEIQR.getHeight();
				Utils.createImage(BoxInfoActivity.this, mIMEIQR, mIMEI, width, height, 0);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TapcApp.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TapcApp.getInstance().popActivity(this);
	}

	@OnClick(R.id.back)
	protected void back(View view) {
		finish();
	}

	@OnClick(R.id.unsubscribe)
	protected void unsubscribeOnclick(View view) {
		LayoutInflater mInflater = LayoutInflater.from(BoxInfoActivity.this);
		View dialogView = mInflater.inflate(R.layout.warn_dialog, null);
		final Dialog dialog = new Dialog(BoxInfoActivity.this, R.style.CommonDialog);
		// The dialog is shown before its window content is replaced with the inflated layout. The
		// cancel and ok buttons are looked up in that window afterwards.
		dialog.show();
		dialog.getWindow().setContentView(dialogView);

		TextView content = (TextView) dialog.getWindow().findViewById(R.id.content);
		content.setText(getResources().getString(R.string.unsubscribe_warn));

		dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				// The dialog closes before the request is sent, so the result is reported only by
				// a toast or by closing the screen.
				dialog.dismiss();
				String mobile = Utils.getUserName(BoxInfoActivity.this);
				TapcApp.getInstance().getHttpClient().deleteBox(mIMEI, mobile, new Callback() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Object response) {
					}

					@Override
					public void onSuccess(Object response) {
						DeleteBoxResponse resp = (DeleteBoxResponse) response;
						if (resp.getStatus() == 200) {
							// Notifies the load listener, if one is set, before this screen
							// closes.
							if (TapcApp.getInstance().getLoadListener() != null) {
								TapcApp.getInstance().getLoadListener().reLoad();
							}
							finish();
						} else if (resp.getStatus() == 201) {
							Toast.makeText(BoxInfoActivity.this, getString(R.string.delete_fail), Toast.LENGTH_SHORT)
									.show();
						} else if (resp.getStatus() == 202) {
							Toast.makeText(BoxInfoActivity.this, getString(R.string.warn_parameter), Toast.LENGTH_SHORT)
									.show();
						} else if (resp.getStatus() == 501) {
							Toast.makeText(BoxInfoActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			}

		});
	}
}
