/*
 * Draws one month as a 6-by-7 grid of day numbers, puts a status bitmap behind days recorded in a
 * static map, and reports taps and month changes to a listener. fillDate rebuilds the grid from
 * the static mShowDate, and update refills and redraws it. A tap calls update, and so do leftSlide
 * and rightSlide after moving mShowDate by one month. Because mShowDate and dayStatus are static,
 * every CalendarCard instance shares the shown month and the day states. The size from
 * onSizeChanged sets the cell geometry that both drawing and hit testing use.
 */
package com.garbevan.box.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.garbevan.box.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarCard extends View {
    private static final int TOTAL_COL = 7;
    private static final int TOTAL_ROW = 6;

    private Paint mCirclePaint;
    private Paint mTextPaint;
    private int mViewWidth;
    private int mViewHeight;
    private int mCellSpace;
    /**
     * One Row per grid line, replaced on each fillDate; cells left null are blank positions
     * outside the shown month.
     */
    private Row rows[] = new Row[TOTAL_ROW];

    /**
     * Only the listener constructor sets this in the shown code; when it is null, taps and month
     * changes still update the grid but nothing is notified.
     */
    private OnCellClickListener mCellClickListener;
    private Cell mClickCell;
    /**
     * Position of the last ACTION_DOWN; the tapped cell is taken from here, not from the up point.
     */
    private float mDownX;
    private float mDownY;

    /**
     * Scaled slop in pixels; a press that moves this far or more on either axis is treated as a
     * drag and selects nothing.
     */
    private int touchSlop;

    /**
     * Static, so every instance reads and moves this same month object.
     */
    public static CustomDate mShowDate = new CustomDate();// at first show current date.

    private boolean callBackCellSpace;

    public interface OnCellClickListener {
        public void clickDate(CustomDate date);    // date of the currently selected

        public void changeDate(CustomDate date);    // show previous or next month
    }


    public CalendarCard(Context context) {
        super(context);
        init(context);
    }

    public CalendarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CalendarCard(Context context, OnCellClickListener listener) {
        super(context);
        mCellClickListener = listener;
        init(context);
    }

    private void init(Context context) {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(Color.parseColor("#F24949"));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initDate();
    }


    private void initDate() {
        fillDate();
    }


    /**
     * Per instance, but it guards a reset of the static dayStatus: the first fill that reaches
     * today's cell clears all day states and marks today as selected.
     */
    private boolean init = true;

    /**
     * Cell i + 7j holds day (position - firstDayWeek + 1) when that falls inside the month.
     * Example: firstDayWeek 3 and a 30-day month fill positions 3..32, so day 1 sits at row 0,
     * column 3, and day 30 sits at row 4, column 4.
     */
    private void fillDate() {
        final int monthDay = DateUtil.getCurrentMonthDay(); // get
        // the date of the current date
        final int lastMonthDays = DateUtil.getMonthDays(mShowDate.year,
                mShowDate.month - 1);
        final int currentMonthDays = DateUtil.getMonthDays(mShowDate.year,
                mShowDate.month); // get current month days
        final int firstDayWeek = DateUtil.getWeekDayFromDate(mShowDate.year,
                mShowDate.month);// get week day of the current date
        boolean isCurrentMonth = false;
        if (DateUtil.isCurrentMonth(mShowDate)) {
            isCurrentMonth = true;
        }
        // Counts filled cells, which equals the day of the month because positions are visited in
        // order.
        int day = 0;
        for (int j = 0; j < TOTAL_ROW; j++) {
            rows[j] = new Row(j);
            for (int i = 0; i < TOTAL_COL; i++) {
                int position = i + j * TOTAL_COL; // the position of data

                if (position >= firstDayWeek
                        && position < firstDayWeek + currentMonthDays) {
                    day++;

                    rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject(mShowDate, day), i, j);

                    // The reset inside runs only while the current month is shown and the loop
                    // reaches today.
                    if (isCurrentMonth && day == monthDay) {
                        CustomDate date = CustomDate.modifiDayForObject(mShowDate, day); // the date of showing
                        // mark current date
                        rows[j].cells[i] = new Cell(date, i, j);

                        if (init) { // only executed on the first fill of this view
                            init = false;

                            removeAllCalendarDayStatus();

                            // date.toString() is the key form used throughout dayStatus, so today
                            // becomes SELECT_DAY.
                            setCalendarDayStatus(date.toString());
                        }
                    }

                    if (isCurrentMonth && day > monthDay) {
                        rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject(
                                mShowDate, day), i, j);
                    }

                }
            }
        }
        // init() calls this during construction, when only the listener constructor has set
        // mCellClickListener.
        if (mCellClickListener != null) {
            mCellClickListener.changeDate(mShowDate);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < TOTAL_ROW; i++) {
            if (rows[i] != null) {
                rows[i].drawCells(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
        // Largest square that fits a cell; e.g. 700 x 480 gives min(80, 100) = 80.
        mCellSpace = Math.min(mViewHeight / TOTAL_ROW, mViewWidth / TOTAL_COL);
        if (!callBackCellSpace) callBackCellSpace = true;
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.normal_size));
    }

    /**
     * One day in the grid: its date plus column i and row j, which locate its rectangle at the
     * current view size.
     */
    class Cell {
        public CustomDate date;
        public int i;
        public int j;

        public Cell(CustomDate date, int i, int j) {
            super();
            this.date = date;
            this.i = i;
            this.j = j;
        }

        public void drawSelf(Canvas canvas) {
            // Example: a width of 700 gives w = 100, so column 2 spans 200..300 and its text is
            // centred at 250.
            int w = mViewWidth / TOTAL_COL;
            int h = mViewHeight / TOTAL_ROW;

            String content = date.day + "";
            Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();

            Rect rect = new Rect(i * w, j * h, (i + 1) * w, (j + 1) * h);
            float x = (float) ((i + 0.5) * w - mTextPaint.measureText(content) / 2);
            // Halving the rect's top plus bottom minus the font's top plus bottom places the glyph
            // box's middle on the rect's middle.
            int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
            // The state picks one bitmap, centred in the cell and drawn before the number so the
            // digit sits on top; a day with no entry gets no bitmap.
            if (dayStatus.get(date.toString()) != null) {
                if (dayStatus.get(date.toString()) == State.SELECT_DAY) {
                    Bitmap bmpCurNormal = BitmapFactory.decodeResource(getResources(), R.drawable.cur_date_normal);
                    canvas.drawBitmap(bmpCurNormal, (i * w) + (w - bmpCurNormal.getWidth()) / 2, (j * h) + (h - bmpCurNormal.getHeight()) / 2, null/*paint*/);
                }
                if (dayStatus.get(date.toString()) == State.NORMAl_DAY) {
                    Bitmap bmpNormal = BitmapFactory.decodeResource(getResources(), R.drawable.date_normal);
                    canvas.drawBitmap(bmpNormal, (i * w) + (w - bmpNormal.getWidth()) / 2, (j * h) + (h - bmpNormal.getHeight()) / 2, null/*paint*/);
                }
                if (dayStatus.get(date.toString()) == State.ERROR_DAY) {
                    Bitmap bmpError = BitmapFactory.decodeResource(getResources(), R.drawable.date_error);
                    canvas.drawBitmap(bmpError, (i * w) + (w - bmpError.getWidth()) / 2, (j * h) + (h - bmpError.getHeight()) / 2, null/*paint*/);
                }
                if (dayStatus.get(date.toString()) == State.SELECT_ERROR_DAY) {
                    Bitmap bmpCurError = BitmapFactory.decodeResource(getResources(), R.drawable.cur_date_error);
                    canvas.drawBitmap(bmpCurError, (i * w) + (w - bmpCurError.getWidth()) / 2, (j * h) + (h - bmpCurError.getHeight()) / 2, null/*paint*/);
                }
            }
            // The first and last columns use the alpha-54 colour, and the other columns use the
            // main colour.
            if (i == 0 || i == 6) {
                mTextPaint.setColor(getResources().getColor(R.color.main_style_color_alpha_54));
            } else {
                mTextPaint.setColor(getResources().getColor(R.color.main_style_color));
            }
            canvas.drawText(content, x, baseline, mTextPaint);

        }
    }

    class Row {
        public int j;
        public Cell[] cells = new Cell[TOTAL_COL];

        Row(int j) {
            super();
            this.j = j;
        }

        public void drawCells(Canvas canvas) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] != null) {
                    cells[i].drawSelf(canvas);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float disX = event.getX() - mDownX;
                float disY = event.getY() - mDownY;

                int w = mViewWidth / TOTAL_COL;
                int h = mViewHeight / TOTAL_ROW;

                // Example: w = 100, h = 80 and a down point at (250, 170) give column 2, row 2.
                if (Math.abs(disX) < touchSlop && Math.abs(disY) < touchSlop) {
                    int col = (int) (mDownX / w);
                    int row = (int) (mDownY / h);
                    measureClickCell(col, row);
                }
                break;

        }
        // Returning true keeps the gesture coming to this view after ACTION_DOWN, so ACTION_UP
        // arrives here.
        return true;
    }

    private void measureClickCell(int col, int row) {

        // Taps past the last column or row, or on a blank cell outside the month, are ignored.
        if (col >= TOTAL_COL || row >= TOTAL_ROW || rows[row].cells[col] == null)
            return;

        mClickCell = new Cell(rows[row].cells[col].date, rows[row].cells[col].i,
                rows[row].cells[col].j);

        // This is the cell's own date object, so setting week also changes the grid's copy; the
        // listener sees the date before the selection moves.
        CustomDate date = rows[row].cells[col].date;
        date.week = col;
        if (mCellClickListener != null) {
            mCellClickListener.clickDate(date);
        }

        // The old selection is cleared first, so its error mark stays while a plain selection is
        // dropped.
        removeAllSelectCalendarDayStatus();
        setCalendarDayStatus(date.toString());
        update();
    }

    // move to last month
    public void leftSlide() {
        // January wraps back to December of the previous year.
        if (mShowDate.month == 1) {
            mShowDate.month = 12;
            mShowDate.year -= 1;
        } else {
            mShowDate.month -= 1;
        }
        update();
    }

    // show to next month
    public void rightSlide() {
        // December wraps to January of the next year.
        if (mShowDate.month == 12) {
            mShowDate.month = 1;
            mShowDate.year += 1;
        } else {
            mShowDate.month += 1;
        }
        update();
    }

    /**
     * Refilling first makes the listener's changeDate and the redraw both see the new month.
     */
    public void update() {
        fillDate();
        invalidate();
    }

    /**
     * drawSelf draws a bitmap for the first four states only.
     */
    enum State {
        SELECT_DAY, NORMAl_DAY, ERROR_DAY, SELECT_ERROR_DAY, CURRENT_MONTH_DAY, PAST_MONTH_DAY, NEXT_MONTH_DAY, UNREACH_DAY;
    }

    /**
     * Keyed by CustomDate.toString(), so entries show only when callers use that same string form.
     */
    public static Map<String, State> dayStatus = new HashMap<>();

    public void setCalendarDayStatus(Date date, State status) {
    }

    /**
     * An error mark becomes SELECT_ERROR_DAY; any other state, or none, becomes SELECT_DAY, so a
     * normal mark is replaced.
     */
    public static void setCalendarDayStatus(String date) {
        if (dayStatus.get(date) == State.ERROR_DAY) {
            dayStatus.put(date, State.SELECT_ERROR_DAY);
        } else {
            dayStatus.put(date, State.SELECT_DAY);
        }
    }

    /**
     * Overwrites each listed date's state, including a selection; an empty list changes nothing.
     */
    public static void setCalendarDaysStatus(List<String> date, State status) {
        for (int i = 0; i < date.size(); i++) {
            dayStatus.put(date.get(i), status);
        }
    }

    public void setCalendarDaysStatus(String[] date, State status) {
        for (int i = 0; i < date.length; i++) {
            dayStatus.put(date[i], status);
        }
    }

    public void removeCalendarDayStatus(Date date) {
        removeCalendarDayStatus(DateUtil.format(date));
    }

    public void removeCalendarDayStatus(String date) {
        dayStatus.remove(date);
    }

    public void removeAllCalendarDayStatus() {
        dayStatus.clear();
    }

    /**
     * SELECT_ERROR_DAY values revert to ERROR_DAY in place, which only replaces values of existing
     * keys and so leaves the iterator valid. A SELECT_DAY key is only noted, then removed after
     * the loop, so if several exist only the last one visited goes.
     */
    public void removeAllSelectCalendarDayStatus() {
        // To get the key Combine the Set key
        Set<String> set = dayStatus.keySet();
        Iterator<String> iter = set.iterator();
        String keySelect = "";
        while (iter.hasNext()) {
            String key = iter.next();
            if (dayStatus.get(key) == State.SELECT_ERROR_DAY) {
                dayStatus.put(key, State.ERROR_DAY);
            }
            if (dayStatus.get(key) == State.SELECT_DAY) {
                keySelect = key;
            }
        }
        if (!keySelect.isEmpty()) {
            dayStatus.remove(keySelect);
        }
    }

    /**
     * Merges flags without lifting error marks: an unknown date becomes NORMAl_DAY or ERROR_DAY,
     * and a normal or selected day flagged not normal becomes ERROR_DAY or SELECT_ERROR_DAY. E.g.
     * SELECT_DAY with normal false gives SELECT_ERROR_DAY, while ERROR_DAY with normal true stays
     * ERROR_DAY.
     */
    public static void initCurMonthCalendarDayStatus(ArrayList<CDateStatus> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            if (dayStatus.get(arrayList.get(i).getDate()) == null) {
                if (arrayList.get(i).getNormal()) {
                    dayStatus.put(arrayList.get(i).getDate(), State.NORMAl_DAY);
                } else {
                    dayStatus.put(arrayList.get(i).getDate(), State.ERROR_DAY);
                }
            } else if (dayStatus.get(arrayList.get(i).getDate()) == State.NORMAl_DAY) {
                if (!arrayList.get(i).getNormal()) {
                    dayStatus.put(arrayList.get(i).getDate(), State.ERROR_DAY);
                }
            } else if (dayStatus.get(arrayList.get(i).getDate()) == State.SELECT_DAY) {
                if (!arrayList.get(i).getNormal()) {
                    dayStatus.put(arrayList.get(i).getDate(), State.SELECT_ERROR_DAY);
                }
            }
        }
    }
}
