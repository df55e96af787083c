/*
 * Draws a picker wheel and turns it by touch. All position state is the single float mScrollY:
 * drags change it directly, while a Scroller drives flings and snaps through computeScroll. settle
 * ends every motion on a whole item. onDraw and getCurrentItem both derive items from mScrollY,
 * using toIndex to wrap a cyclic wheel or clamp a plain one. Call setAdapter before
 * setCurrentItem, because setAdapter resets the position to the first item.
 */
package com.garbevan.box.pickerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.garbevan.box.R;

/**
 * A vertical wheel of the adapter's items, turned by dragging and flinging. It always comes to
 * rest with one item between the two divider lines; that item is the current one. A cyclic wheel
 * follows the last item with the first again.
 */
public class WheelView extends View {
	/**
	 * The height covers five rows, so two items show above the centre one and two below it.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int SNAP_DURATION_MILLIS = 200;

	private WheelAdapter<?> mAdapter;
	private boolean mCyclic;
	/** Integer items are shown with two digits ("05"). */
	private boolean mDigital = true;
	private int mGravity;
	/**
	 * Twice the text size, set once in the constructor; all scroll maths works in multiples of it.
	 */
	private int mItemHeight;
	/** Pixels scrolled: item i is centred when mScrollY is i * mItemHeight. */
	private float mScrollY;
	/**
	 * Y of the previous touch event, so each move adds only the change since then.
	 */
	private float mLastY;

	private Paint mPaintOut;
	private Paint mPaintCenter;
	private Paint mPaintDivider;
	private Scroller mScroller;
	/**
	 * Obtained on the first touch event and recycled at up or cancel.
	 */
	private VelocityTracker mVelocityTracker;
	private int mMinimumFlingVelocity;
	private int mMaximumFlingVelocity;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each attribute falls back to the app's pickerview resources when the layout omits it;
		// the array is recycled once read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wheelview);
		mGravity = a.getInt(R.styleable.wheelview_gravity, Gravity.CENTER);
		int textSize = a.getDimensionPixelSize(R.styleable.wheelview_textSize,
				getResources().getDimensionPixelSize(R.dimen.pickerview_textsize));
		int textColorOut = a.getColor(R.styleable.wheelview_textColorOut,
				getResources().getColor(R.color.pickerview_wheelview_textcolor_out));
		int textColorCenter = a.getColor(R.styleable.wheelview_textColorCenter,
				getResources().getColor(R.color.pickerview_wheelview_textcolor_center));
		int dividerColor = a.getColor(R.styleable.wheelview_dividerColor,
				getResources().getColor(R.color.pickerview_wheelview_textcolor_divider));
		a.recycle();

		mPaintOut = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintOut.setTextSize(textSize);
		mPaintOut.setColor(textColorOut);
		mPaintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintCenter.setTextSize(textSize);
		mPaintCenter.setColor(textColorCenter);
		mPaintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintDivider.setColor(dividerColor);
		mPaintDivider.setStrokeWidth(getResources().getDisplayMetrics().density);
		// Example: 20 px text gives 40 px rows, so the wheel measures 200 px tall before padding.
		mItemHeight = textSize * 2;

		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setAdapter(WheelAdapter<?> adapter) {
		mAdapter = adapter;
		// Stops any running fling so that computeScroll cannot carry the old position into the new
		// adapter.
		mScroller.forceFinished(true);
		mScrollY = 0;
		// Width depends on the widest item text, so the view is measured again.
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	/**
	 * Gravity.LEFT, Gravity.RIGHT or Gravity.CENTER: where the text sits across the wheel.
	 */
	public void setGravity(int gravity) {
		mGravity = gravity;
		invalidate();
	}

	public void setDigital(boolean digital) {
		mDigital = digital;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		mScroller.forceFinished(true);
		// Jumps without animation; the index is neither clamped nor wrapped here, but drawing and
		// getCurrentItem pass it through toIndex.
		mScrollY = index * mItemHeight;
		invalidate();
	}

	/**
	 * The adapter index of the item nearest the centre.
	 */
	public int getCurrentItem() {
		int count = getItemsCount();
		if (count == 0) {
			return 0;
		}
		// Example: with 40 px rows, mScrollY 95 rounds 2.375 to 2; on a cyclic wheel of 10 items,
		// position -1 maps to 9.
		return toIndex(Math.round(mScrollY / mItemHeight), count);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastY = event.getY();
			// Stops a scrolling parent from taking over a drag that starts inside the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging up makes y fall, which raises mScrollY and brings later items to the
			// centre.
			mScrollY += mLastY - event.getY();
			mLastY = event.getY();
			if (!mCyclic) {
				// A plain wheel cannot be dragged past its first or last item.
				mScrollY = Math.max(0, Math.min(mScrollY, (getItemsCount() - 1) * mItemHeight));
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second, capped at the system maximum.
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// Only a real lift faster than the system minimum starts a fling; a cancel or a slow
			// lift snaps to the nearest item.
			if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > mMinimumFlingVelocity
					&& getItemsCount() > 0) {
				// A cyclic wheel gets bounds of half the int range each way, far beyond any fling.
				int minY = Integer.MIN_VALUE / 2;
				int maxY = Integer.MAX_VALUE / 2;
				if (!mCyclic) {
					minY = 0;
					maxY = (getItemsCount() - 1) * mItemHeight;
				}
				// Velocity is negated because a downward finger speed moves towards earlier items,
				// which means a lower mScrollY.
				mScroller.fling(0, Math.round(mScrollY), 0, -velocity, 0, 0, minY, maxY);
				invalidate();
			} else {
				settle();
			}
			break;
		}
		// Consumes every event, so the wheel keeps the whole gesture.
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Runs while drawing after each invalidate, copying the Scroller position into
			// mScrollY frame by frame.
			mScrollY = mScroller.getCurrY();
			if (mScroller.isFinished()) {
				// When a fling or snap ends, settle either snaps to the nearest item or, if
				// already aligned, normalises the offset.
				settle();
			}
			invalidate();
		}
	}

	/**
	 * Scrolls to the nearest item. Once there, a cyclic wheel's offset is brought back into its
	 * first turn.
	 */
	private void settle() {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Example: with 40 px rows, mScrollY 130 rounds to index 3 and scrolls 10 px to 120; on a
		// plain wheel, an index beyond the ends is clamped first.
		int index = Math.round(mScrollY / mItemHeight);
		if (!mCyclic) {
			index = toIndex(index, count);
		}
		int start = Math.round(mScrollY);
		int distance = index * mItemHeight - start;
		if (distance != 0) {
			// The snap ends through computeScroll, which calls settle again, and that call takes
			// the aligned branch.
			mScroller.startScroll(0, start, 0, distance, SNAP_DURATION_MILLIS);
		} else {
			// Already aligned: with 10 items, a cyclic offset of -40 becomes 360, keeping mScrollY
			// within the first turn.
			mScrollY = toIndex(index, count) * mItemHeight;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At least two text sizes wide, even when the adapter is empty or all its texts are short.
		float textWidth = mPaintCenter.getTextSize() * 2;
		for (int i = 0; i < getItemsCount(); i++) {
			textWidth = Math.max(textWidth, mPaintCenter.measureText(getItemText(i)));
		}
		int width = (int) textWidth + getPaddingLeft() + getPaddingRight();
		// Five rows tall; resolveSize lets the parent's spec override either size.
		int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float dividerTop = centerY - mItemHeight / 2f;
		float dividerBottom = centerY + mItemHeight / 2f;
		// The two dividers frame the centre row, one row height apart.
		canvas.drawLine(0, dividerTop, getWidth(), dividerTop, mPaintDivider);
		canvas.drawLine(0, dividerBottom, getWidth(), dividerBottom, mPaintDivider);

		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Draws only the rows that can reach the view, half the height each side of the centre,
		// rounded outward; with height 200, 40 px rows and mScrollY 120, that is positions 0 to 6.
		int first = (int) Math.floor((mScrollY - centerY) / mItemHeight);
		int last = (int) Math.ceil((mScrollY + centerY) / mItemHeight);
		for (int i = first; i <= last; i++) {
			// A plain wheel leaves blank space above the first item and below the last; a cyclic
			// wheel draws wrapped items there.
			if (!mCyclic && (i < 0 || i >= count)) {
				continue;
			}
			// Position i sits i rows down the scroll, shifted up by mScrollY and measured from the
			// centre.
			float itemCenterY = centerY + i * mItemHeight - mScrollY;
			// Only the row whose centre lies within half a row of the middle uses the centre
			// colour.
			Paint paint = Math.abs(itemCenterY - centerY) < mItemHeight / 2f ? mPaintCenter : mPaintOut;
			String text = getItemText(toIndex(i, count));
			float textWidth = paint.measureText(text);
			float x;
			int horizontalGravity = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
			if (horizontalGravity == Gravity.LEFT) {
				x = getPaddingLeft();
			} else if (horizontalGravity == Gravity.RIGHT) {
				x = getWidth() - getPaddingRight() - textWidth;
			} else {
				x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - textWidth) / 2;
			}
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			// The baseline is placed so that the ascent and descent straddle itemCenterY, which
			// centres the text vertically.
			canvas.drawText(text, x, itemCenterY - (fontMetrics.ascent + fontMetrics.descent) / 2, paint);
		}
	}

	private int getItemsCount() {
		if (mAdapter == null) {
			return 0;
		}
		return mAdapter.getItemsCount();
	}

	private String getItemText(int index) {
		// Callers pass an index from 0 to count-1, and mAdapter must already be set.
		Object item = mAdapter.getItem(index);
		if (mDigital && item instanceof Integer) {
			// Example: 5 becomes "05", while 123 stays "123".
			return String.format("%02d", item);
		}
		return String.valueOf(item);
	}

	/**
	 * A wheel position as an adapter index: wrapped round on a cyclic wheel, held to the ends
	 * otherwise.
	 */
	private int toIndex(int position, int count) {
		if (mCyclic) {
			// The double modulo keeps the result non-negative: position -1 with 10 items gives (-1
			// % 10 + 10) % 10 = 9.
			return ((position % count) + count) % count;
		}
		// Example: with 10 items, position 12 gives 9 and position -3 gives 0; callers ensure
		// count is positive.
		return Math.max(0, Math.min(position, count - 1));
	}
}
