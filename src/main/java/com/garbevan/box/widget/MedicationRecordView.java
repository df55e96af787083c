/*
 * Draws one record line by hand. setType stores the code and the time text, then asks for a new
 * measure and a redraw. onMeasure sizes the view to the mark plus the text, and onDraw paints both
 * on the vertical middle. Nothing is drawn until setType has supplied a code.
 */
package com.garbevan.box.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garbevan.box.R;

/**
 * One dose record: a round mark, green for a dose taken (1) and red for a missed one (2, 11),
 * followed by the time part of the record's "yyyy-MM-dd ..." date and time.
 */
public class MedicationRecordView extends View {
	private Integer mDoseMsg;
	private String mTime = "";
	private Paint mMarkPaint;
	private Paint mTextPaint;

	public MedicationRecordView(Context context) {
		super(context);
		init();
	}

	public MedicationRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(getResources().getColor(R.color.main_style_color));
		mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.normal_size));
	}

	public void setType(Integer doseMsg, String datetime) {
		mDoseMsg = doseMsg;
		// The first 10 characters are the day; the rest is the time.
		mTime = datetime.length() > 10 ? datetime.substring(10).trim() : "";
		// The width depends on the text length, so requestLayout is needed; invalidate alone would
		// keep the old width.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textSize = mTextPaint.getTextSize();
		// The mark is one text size wide, then half a text size of space before the time.
		int width = (int) (textSize * 1.5f + mTextPaint.measureText(mTime)) + getPaddingLeft() + getPaddingRight();
		int height = (int) (textSize * 1.5f) + getPaddingTop() + getPaddingBottom();
		// resolveSize lets an exact or at-most size from the parent override the wanted size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDoseMsg == null) {
			return;
		}
		float textSize = mTextPaint.getTextSize();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Only code 1 is green. Every other non-null code, including 2 and 11, is red.
		if (mDoseMsg == 1) {
			mMarkPaint.setColor(Color.parseColor("#4CAF50"));
		} else {
			mMarkPaint.setColor(Color.parseColor("#F24949"));
		}
		canvas.drawCircle(getPaddingLeft() + textSize / 2, centerY, textSize / 2, mMarkPaint);
		Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
		// Shifting by half of ascent plus descent (ascent is negative) puts the text's visual
		// middle on centerY, in line with the mark.
		float baseline = centerY - (fontMetrics.ascent + fontMetrics.descent) / 2;
		canvas.drawText(mTime, getPaddingLeft() + textSize * 1.5f, baseline, mTextPaint);
	}
}
