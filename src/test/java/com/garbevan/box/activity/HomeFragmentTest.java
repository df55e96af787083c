/*
 * Tests the home tab of the main activity: today's dose list, battery level, grid count and motor
 * icon follow the selected box. The box is switched with the next and previous arrows or with the
 * box list popup. Dose times and reports are posted to the server first. The test then polls
 * doses(activity) and activity.mBoxInfo until the asynchronous loads catch up.
 */
package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeFragmentTest extends BoxTestCase {

	@Test
	public void showsTodaysDosesAndSwitchesBoxes() throws Exception {
		String token = signIn("13600060011", BOX1, BOX2);
		Date today = new Date();
		String now = new SimpleDateFormat("HH:mm").format(today);
		String day = new SimpleDateFormat("yyyy-MM-dd ").format(today);
		// The third time is the current minute, so that dose is due; the first two get reports,
		// and each expected entry pairs a time with a number, the due one ending in 3.
		call("user/setBoxDosage", "token", token, "IMEI_id", BOX1, "time1", "00:00:00", "time2", "01:00:00",
				"time3", now + ":00", "grid_num", "28");
		server.report(BOX1, "1", "1", day + "00:01:00");
		server.report(BOX1, "11", "2", day + "01:45:00");
		final MainActivity activity = openMain();
		final String expected = "00:00 1;01:00 11;" + now + " 3;";
		waitFor(() -> expected.equals(doses(activity)));
		// A row recycled from the due dose shows the taken one without the due background.
		ListView list = activity.findViewById(R.id.operating_listview);
		assertNull(list.getAdapter().getView(0, list.getAdapter().getView(2, null, list), list).getBackground());
		assertEquals("爸爸的药盒", text(activity, R.id.name_select));
		assertEquals(85, ((ProgressBar) activity.findViewById(R.id.power_bar)).getProgress());
		final ViewPager pager = activity.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		waitFor(() -> "19".equals(text(((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView(), R.id.cur_grid)));

		activity.findViewById(R.id.next_box).performClick();
		waitFor(() -> BOX2.equals(activity.mBoxInfo.getIMEI_id()) && doses(activity).startsWith("07:30"));
		assertEquals(40, ((ProgressBar) activity.findViewById(R.id.power_bar)).getProgress());
		// On the last of the two boxes the next arrow is hidden.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.next_box).getVisibility());

		// The box list popup picks the first box again.
		activity.findViewById(R.id.name_select).performClick();
		ListView boxes = popup().findViewById(R.id.box_listview);
		// Row 0 rendered into row 1's recycled view shows sel_flag gone, because BOX2 is still the
		// selected box.
		View row = boxes.getAdapter().getView(0, boxes.getAdapter().getView(1, null, boxes), boxes);
		assertEquals(View.GONE, row.findViewById(R.id.sel_flag).getVisibility());
		// Picking the first row switches back to BOX1, whose doses must then match the first list
		// again.
		boxes.performItemClick(boxes.getChildAt(0), 0, 0);
		waitFor(() -> BOX1.equals(activity.mBoxInfo.getIMEI_id()) && expected.equals(doses(activity)));
	}

	@Test
	public void motorIconFollowsEachBox() throws Exception {
		// server.motor is called for BOX1 only, and the icon is expected while BOX1 is shown and
		// not while BOX2 is.
		server.motor(BOX1, "1");
		signIn("13600060012", BOX1, BOX2);
		final MainActivity activity = openMain();
		final View motor = activity.findViewById(R.id.motor_error);
		waitFor(() -> motor.getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.next_box).performClick();
		waitFor(() -> BOX2.equals(activity.mBoxInfo.getIMEI_id()) && motor.getVisibility() == View.INVISIBLE);
		activity.findViewById(R.id.pre_box).performClick();
		waitFor(() -> BOX1.equals(activity.mBoxInfo.getIMEI_id()) && motor.getVisibility() == View.VISIBLE);
	}
}
