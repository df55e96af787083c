/*
 * Draws the overlay from the view's current size on every onDraw, recomputing the square each time
 * so it follows size changes. Four mask bands cover the area around the square, four thin bars
 * outline it, and a fifth bar moves down by LASER_STEP pixels per draw. Each draw schedules a
 * redraw of the square area after ANIMATION_DELAY ms, so the animation keeps going while the view
 * is drawn.
 */
package com.garbevan.box.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.garbevan.box.R;

/**
 * Lies over the camera preview: darkens everything outside a centred square, outlines the square and
 * moves a laser line down through it.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 20L;
	private static final int LASER_STEP = 5;
	private static final int LINE_WIDTH = 3;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mFrame = new Rect();
	private final int mMaskColor;
	private final int mLaserColor;
	private int mLaserOffset;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaskColor = getResources().getColor(R.color.viewfinder_mask);
		mLaserColor = getResources().getColor(R.color.viewfinder_laser);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The square takes five eighths of the shorter side.
		int side = Math.min(width, height) * 5 / 8;
		// For a 1080×1920 view, side is 675, so left = (1080 - 675) / 2 = 202 and top = (1920 -
		// 675) / 2 = 622. Integer division drops the half pixel.
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		mFrame.set(left, top, left + side, top + side);

		mPaint.setColor(mMaskColor);
		// The four bands tile the area outside the square without overlap: full width above and
		// below it, and side bands only between its top and bottom.
		canvas.drawRect(0, 0, width, mFrame.top, mPaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
		canvas.drawRect(mFrame.right, mFrame.top, width, mFrame.bottom, mPaint);
		canvas.drawRect(0, mFrame.bottom, width, height, mPaint);

		mPaint.setColor(mLaserColor);
		// One Paint is shared by both groups, so its colour has to be set before each group. The
		// outline reuses the laser colour.
		canvas.drawRect(mFrame.left, mFrame.top, mFrame.right, mFrame.top + LINE_WIDTH, mPaint);
		canvas.drawRect(mFrame.left, mFrame.bottom - LINE_WIDTH, mFrame.right, mFrame.bottom, mPaint);
		canvas.drawRect(mFrame.left, mFrame.top, mFrame.left + LINE_WIDTH, mFrame.bottom, mPaint);
		canvas.drawRect(mFrame.right - LINE_WIDTH, mFrame.top, mFrame.right, mFrame.bottom, mPaint);

		// The guard keeps the modulus positive, and a zero-size view skips the laser. With side
		// 675 the offset stays below 672, so the bar ends at most at top + 674, inside the square.
		if (side > LINE_WIDTH) {
			mLaserOffset = (mLaserOffset + LASER_STEP) % (side - LINE_WIDTH);
			canvas.drawRect(mFrame.left, mFrame.top + mLaserOffset, mFrame.right,
					mFrame.top + mLaserOffset + LINE_WIDTH, mPaint);
		}
		// Only the square is redrawn for the next laser step.
		postInvalidateDelayed(ANIMATION_DELAY, mFrame.left, mFrame.top, mFrame.right, mFrame.bottom);
	}

	/**
	 * Redraws the viewfinder when scanning starts again.
	 */
	public void drawViewfinder() {
		invalidate();
	}
}
