/*
 * Paints a pill whose size comes only from the text size. A known type fills it in that type's
 * colour with a centred label; any other type draws just the outline. setType only stores the type
 * and invalidates, because the type never changes the size, so no relayout is needed.
 */
package com.garbevan.box.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garbevan.box.R;

/**
 * The dose state of a slot: a rounded label in the state's colour with the state's text. Types are
 * the operate codes (1 taken, 2 missed and handled late, 11 timed out) and 3 for a dose due now.
 * Until setType is called, and for any other code, it shows an empty grey outline: no record yet.
 */
public class MedicationView extends View {
	private static final int TYPE_TAKED = 1;
	private static final int TYPE_REMEDY = 2;
	private static final int TYPE_WAIT = 3;
	private static final int TYPE_MISSED = 11;

	private int mType;
	private Paint mShapePaint;
	private Paint mTextPaint;
	private RectF mRect = new RectF();

	public MedicationView(Context context) {
		super(context);
		init();
	}

	public MedicationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The 2dp stroke width also serves as the drawing inset in onDraw.
		mShapePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.normal_size));
	}

	public void setType(int type) {
		mType = type;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Four characters of text plus one character of padding on each side.
		float textSize = mTextPaint.getTextSize();
		// With text size 30 the view asks for 180 by 60 pixels plus padding.
		int width = (int) (textSize * 6) + getPaddingLeft() + getPaddingRight();
		int height = (int) (textSize * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = mShapePaint.getStrokeWidth();
		// Insetting by the stroke width keeps the outline, which straddles its path, inside the
		// view's bounds.
		mRect.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth() - getPaddingRight() - inset,
				getHeight() - getPaddingBottom() - inset);
		// A radius of half the height makes both ends fully round.
		float radius = mRect.height() / 2;

		int text;
		switch (mType) {
		case TYPE_TAKED:
			mShapePaint.setColor(Color.parseColor("#4CAF50"));
			text = R.string.dosage_taked;
			break;
		case TYPE_REMEDY:
			mShapePaint.setColor(Color.parseColor("#FF9800"));
			text = R.string.dosage_remedy;
			break;
		case TYPE_WAIT:
			mShapePaint.setColor(Color.parseColor("#2196F3"));
			text = R.string.dosage_wait;
			break;
		case TYPE_MISSED:
			mShapePaint.setColor(Color.parseColor("#F24949"));
			text = R.string.dosage_missed;
			break;
		default:
			mShapePaint.setColor(Color.parseColor("#BDBDBD"));
			// Every branch sets the style because the paint keeps it between draws; without FILL
			// below, a draw after the outline case would stay stroked.
			mShapePaint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(mRect, radius, radius, mShapePaint);
			return;
		}
		mShapePaint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(mRect, radius, radius, mShapePaint);
		Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
		// TextAlign CENTER places the label on the horizontal centre, and this baseline shift puts
		// its visual middle on the vertical centre.
		float baseline = mRect.centerY() - (fontMetrics.ascent + fontMetrics.descent) / 2;
		canvas.drawText(getResources().getString(text), mRect.centerX(), baseline, mTextPaint);
	}
}
