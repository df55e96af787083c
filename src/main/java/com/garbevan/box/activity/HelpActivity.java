/*
 * onCreate sets the help layout, then ViewUtils.inject binds the back_btn click to back, which
 * finishes the activity. The status bar is made translucent so the layout can draw under it.
 */
package com.garbevan.box.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garbevan.box.R;

/**
 * Shows the help text.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		ViewUtils.inject(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	@OnClick(R.id.back_btn)
	protected void back(View v) {
		finish();
	}
}
