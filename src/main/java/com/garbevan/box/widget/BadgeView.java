/*
 * Places a red rounded text badge over another view without changing how the target is laid out.
 * The constructor styles the text, then swaps the target for a FrameLayout at the same index with
 * the target's old layout parameters. The target goes inside that frame, filling it, and the badge
 * is added last. The chosen position lives in a field, and applyPosition turns it into frame
 * gravity and margins, so setBadgePosition can move the badge later.
 */
package com.garbevan.box.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small rounded label over a target view. The target is moved into a new FrameLayout that takes
 * its place and layout parameters in the parent; the badge sits in that frame above the target.
 * It starts hidden.
 */
public class BadgeView extends TextView {
	/** Top right corner of the target (the default). */
	public static final int POSITION_TOP_RIGHT = 2;
	/** Right edge of the target, centred vertically (for settings rows). */
	public static final int POSITION_CENTER_RIGHT = 7;

	private int mBadgePosition = POSITION_TOP_RIGHT;
	private int mMargin;

	public BadgeView(Context context, View target) {
		super(context);
		mMargin = dipToPixels(8);

		int radius = dipToPixels(8);
		// The eight radii are two per corner, so all four corners round by 8dp. With no vertical
		// padding, the 12sp label reads as a pill.
		float[] radii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
		background.getPaint().setColor(Color.parseColor("#F24949"));
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		setPadding(dipToPixels(5), 0, dipToPixels(5), 0);

		// The target must already be attached to a ViewGroup parent when the badge is built.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		// A view that still has a parent cannot be added to another ViewGroup, so the target is
		// removed first.
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		// Using the old index and the old params keeps the frame exactly where the target was, so
		// the siblings and the parent's layout rules see no change.
		parent.addView(container, index, targetParams);
		container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// As the frame's last child, the badge draws above the target.
		container.addView(this);
		applyPosition();
		setVisibility(View.GONE);
	}

	public void setBadgePosition(int position) {
		mBadgePosition = position;
		applyPosition();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void applyPosition() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		if (mBadgePosition == POSITION_CENTER_RIGHT) {
			params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			// Any value other than POSITION_CENTER_RIGHT falls back to the top right placement.
			params.setMargins(0, 0, mMargin, 0);
		} else {
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			params.setMargins(0, mMargin, mMargin, 0);
		}
		setLayoutParams(params);
	}

	private int dipToPixels(int dip) {
		// 8dp on a density-2.0 screen gives 16 pixels. The int cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
