/*
 * Shows the app version and a QR code image built from the app download URL, sized to the
 * on-screen ImageView. onResume records this screen as TapcApp.currentActivity and pushes it on
 * the app's activity stack, and onDestroy pops it.
 */
package com.garbevan.box.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.utils.SysUtils;
import com.garbevan.box.utils.Utils;

public class ORActivity extends Activity {

	@ViewInject(R.id.qr)
	private ImageView mQR;
	@ViewInject(R.id.app_version)
	private TextView mAppVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr);
		ViewUtils.inject(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		mAppVersion.setText(String.format(getString(R.string.aimai_version), SysUtils.getVersion(this)));
        
		// The ImageView's size is known only after layout, so the image is built in a global
		// layout callback. The listener stays registered, so each layout pass rebuilds the image
		// at the current size.
		final ViewTreeObserver vto = mQR.getViewTreeObserver();  
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
            @Override  
            public void onGlobalLayout() {  
            	int width = mQR.getWidth();  
            	int height = mQR.getHeight();  
            	Utils.createImage(ORActivity.this, mQR, com.garbevan.box.dto.net.UrlConsts.URL_APP_DOWNLOAD, width, height, 0);
            }  
        });  
	}

	@OnClick(R.id.back_btn)
	protected void back(View v) {
		finish();
	}
	
	@OnClick(R.id.help_txt)
	protected void helpOnclick(View v) {
		SysUtils.startActivity(this, HelpActivity.class);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// With currentActivity set, a retry in NetWorkConnectActivity just finishes and returns to
		// this screen.
		TapcApp.currentActivity = this;
		TapcApp.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TapcApp.getInstance().popActivity(this);
	}
}
