/*
 * Tests the history tab: the calendar marks each day of the month by its dose reports, a tapped
 * day lists its records, and the arrow buttons step the month. Reports are posted to the server
 * before the main activity opens. The tests then poll CalendarCard's static dayStatus map, keyed
 * by the date's string form, together with the history list's adapter. tap finds the calendar page
 * scrolled into view and touches the centre of the day's cell.
 */
package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;
import com.garbevan.box.widget.CalendarCard;
import com.garbevan.box.widget.CustomDate;
import com.garbevan.box.widget.DateUtil;

import org.junit.Test;

public class HistoryFragmentTest extends BoxTestCase {

	private static MainActivity openHistory(String phone) throws Exception {
		signIn(phone, BOX1);
		MainActivity activity = openMain();
		tab(activity, R.id.main_tab_history);
		return activity;
	}

	private static String status(CustomDate date) {
		// String.valueOf turns a missing entry into the text null, so waitFor keeps polling until
		// a status appears.
		return String.valueOf(CalendarCard.dayStatus.get(date.toString()));
	}

	private static String label(MainActivity activity, int year, int month) {
		// The label reads the year with its unit string, then the month with its unit string.
		return year + activity.getString(R.string.year) + month + activity.getString(R.string.month);
	}

	/** Taps the day's cell on the calendar page in view. */
	private static void tap(MainActivity activity, CustomDate date) {
		ViewPager pager = activity.findViewById(R.id.calendar);
		View card = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page whose left edge equals the pager's scroll offset is the one in view; the
			// others sit a page width to either side.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				card = pager.getChildAt(i);
			}
		}
		// The cell index in a 7-column, 6-row grid is the month's weekday offset plus day minus
		// one. For example, an offset of 3 and day 10 give cell 12, which is row 1, column 5; the
		// touch goes to that cell's centre.
		int cell = DateUtil.getWeekDayFromDate(date.year, date.month) + date.day - 1;
		float x = (cell % 7 + 0.5f) * card.getWidth() / 7;
		float y = (cell / 7 + 0.5f) * card.getHeight() / 6;
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void marksTheMonthAndListsATappedDay() throws Exception {
		CustomDate today = new CustomDate();
		// Both days stay in 1..28, so they exist in every month and always differ: today 28 gives
		// days 1 and 2, and today 27 gives 28 and 1.
		final CustomDate taken = new CustomDate(today.year, today.month, today.day % 28 + 1);
		final CustomDate missed = new CustomDate(today.year, today.month, (today.day + 1) % 28 + 1);
		server.report(BOX1, "1", "1", taken + " 08:01:00");
		server.report(BOX1, "11", "2", missed + " 12:30:00");
		MainActivity activity = openHistory("13600060021");
		final ListView list = activity.findViewById(R.id.history_list);
		// Waiting for both statuses and an adapter means the month's reports have loaded; until a
		// day is tapped the list has no rows.
		waitFor(() -> "NORMAl_DAY".equals(status(taken)) && "ERROR_DAY".equals(status(missed)) && list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("爸爸的药盒的服药记录", text(activity, R.id.history_title));

		tap(activity, missed);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(activity.getString(R.string.dosage_missed_record), text(row, R.id.record));
		assertEquals("SELECT_ERROR_DAY", status(missed));

		// The missed dose's row, recycled for the taken one, loses the error background.
		tap(activity, taken);
		waitFor(() -> activity.getString(R.string.dosage_taked_record).equals(text(list.getAdapter().getView(0, null, list), R.id.record)));
		assertNull(list.getAdapter().getView(0, row, list).findViewById(R.id.recordbg).getBackground());
	}

	@Test
	public void monthArrowsMoveOneMonthAndTheLabelReadsYearFirst() throws Exception {
		CustomDate shown = new CustomDate();
		// The next month wraps from 12 to 1 with the year raised by one; day 15 exists in every
		// month.
		final CustomDate next = new CustomDate(shown.month == 12 ? shown.year + 1 : shown.year, shown.month % 12 + 1, 15);
		server.report(BOX1, "1", "1", next + " 08:01:00");
		MainActivity activity = openHistory("13600060022");
		TextView date = activity.findViewById(R.id.date);
		assertEquals(label(activity, shown.year, shown.month), date.getText().toString());

		activity.findViewById(R.id.nextMonth).performClick();
		waitFor(() -> "NORMAl_DAY".equals(status(next)));
		assertEquals(label(activity, next.year, next.month), date.getText().toString());

		activity.findViewById(R.id.lastMonth).performClick();
		activity.findViewById(R.id.lastMonth).performClick();
		idle();
		// Two steps back from the next month land one month before the shown one: (month + 10) %
		// 12 + 1 turns 1 into 12, with the year lowered, and 5 into 4.
		assertEquals(label(activity, shown.month == 1 ? shown.year - 1 : shown.year, (shown.month + 10) % 12 + 1),
				date.getText().toString());
	}
}
