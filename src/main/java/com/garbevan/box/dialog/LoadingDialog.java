/*
 * Shows a modal waiting dialog built from the loading layout, with an animated image and a caption
 * that callers can change.
 */
package com.garbevan.box.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.box.R;

/**
 * Waiting dialog: the loading animation with a line of text below it.
 */
public class LoadingDialog extends Dialog {

	private ImageView mImageView;
	private TextView mLoadingText;

	public LoadingDialog(Context context) {
		super(context, R.style.CustomDialogTheme);
		setContentView(R.layout.loading);
		mImageView = (ImageView) findViewById(R.id.imgView);
		mLoadingText = (TextView) findViewById(R.id.loadingText);
	}

	@Override
	public void show() {
		super.show();
		// The animation starts only after super.show has put the window up; a drawable that is not
		// an AnimationDrawable is simply shown still.
		Drawable drawable = mImageView.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}
	}

	/**
	 * Takes a string resource id, not text.
	 */
	public void setText(int resId) {
		mLoadingText.setText(resId);
	}
}
