/*
 * Exercises the dose-time configuration screen: an admin edits up to four daily times and the grid
 * size and saves them, while a member only views them. The screen also refuses times that are too
 * close together. It is opened either from Settings, once SettingFragment knows the admin flag, or
 * directly through open, which builds the bundle the screen reads. Dose data is seeded through the
 * setBoxDosage API before the screen loads it; pick drives the time picker popup and dialogText
 * reads whichever dialog is on top.
 */
package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;
import com.garbevan.box.pickerview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ConfigurationActivityTest extends BoxTestCase {

	/** Taps a dose slot and turns the picker's wheels to the hour and (unless negative) the minute, then OK. */
	private static void pick(Activity activity, int slot, int hour, int minute) {
		// On a read-only screen no popup appears and popup() returns null, so pick is only used
		// where editing is allowed; a negative minute leaves the minute wheel where it starts,
		// which turns the existing 12:00 into 13:00 in the first test.
		activity.findViewById(slot).performClick();
		View picker = popup();
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(hour);
		if (minute >= 0) {
			((WheelView) picker.findViewById(R.id.min)).setCurrentItem(minute);
		}
		picker.findViewById(R.id.ok_btn).performClick();
	}

	/** The text of the latest dialog, null while that is the loading dialog. */
	private static String dialogText() {
		// The latest dialog may be the loading dialog, which has no content view; findViewById
		// then gives null, and so does this method, which lets waitFor keep polling.
		TextView content = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.content);
		return content == null ? null : content.getText().toString();
	}

	private static ConfigurationActivity open(String imei, boolean admin) {
		Bundle bundle = new Bundle();
		bundle.putString("IMEI", imei);
		bundle.putBoolean("ADMIN", admin);
		// The IMEI and ADMIN flag travel in a bundle nested under MESSAGE_BUNDLE, not as top-level
		// extras; setup runs create, start and resume, so loading begins at once.
		return Robolectric.buildActivity(ConfigurationActivity.class, new Intent().putExtra("MESSAGE_BUNDLE", bundle))
				.setup().get();
	}

	@Test
	public void adminChangesDoseTimesAndHomeShowsThem() throws Exception {
		// No upgrade dialog comes up over the dose dialogs read below.
		installLatestApp();
		String token = signIn("13606000001", BOX1);
		call("user/setBoxDosage", "token", token, "IMEI_id", BOX1, "time1", "08:00:00", "time2", "12:00:00",
				"time3", "18:00:00", "grid_num", "28", "mode", "1");
		MainActivity main = openSettings();
		waitFor(() -> SettingFragment.mAdmin);
		ConfigurationActivity config = openFrom(main, R.id.configuration, ConfigurationActivity.class);
		// Once the third slot reads 18:00 the server's three times are applied; slot 4 then shows
		// the add prompt, and grid_num 28 has checked box_28.
		waitFor(() -> "18:00".equals(text(config, R.id.settime3)));
		assertEquals(config.getString(R.string.set_dosetime_add), text(config, R.id.settime4));
		assertEquals(R.id.box_28, ((RadioGroup) config.findViewById(R.id.box_type)).getCheckedRadioButtonId());
		assertEquals(config.getString(R.string.dosage_synchronized), dialogText());

		// Slot 2 becomes 13:00 and the empty slot 4 gets 21:15; deleting slot 1 (08:00) shifts the
		// rest up, giving 13:00, 18:00 and 21:15. The choice of box_14 later appears as grid_num
		// 14 on the home screen.
		pick(config, R.id.settime2, 13, -1);
		pick(config, R.id.settime4, 21, 15);
		config.findViewById(R.id.timeDelete1).performClick();
		((RadioButton) config.findViewById(R.id.box_14)).performClick();
		assertEquals(Arrays.asList("13:00", "18:00", "21:15"), Arrays.asList(text(config, R.id.settime1),
				text(config, R.id.settime2), text(config, R.id.settime3)));
		config.findViewById(R.id.set_btn).performClick();
		waitFor(() -> config.getString(R.string.dosage_succeed_synchronized).equals(dialogText()));
		config.findViewById(R.id.back_btn).performClick();
		assertTrue(config.isFinishing());

		tab(main, R.id.main_tab_home);
		waitFor(() -> main.findViewById(R.id.record) != null);
		main.findViewById(R.id.record).performClick();
		// The home record list shows the saved times, each followed by a number whose value the
		// test does not fix.
		waitFor(() -> doses(main).matches("13:00 \\d+;18:00 \\d+;21:15 \\d+;"));
		assertEquals("14", main.mBoxInfo.getGrid_num());
	}

	@Test
	public void adminOpeningBeforeHisRightsAreKnownMaySave() throws Exception {
		String token = signIn("13606000005", BOX1);
		call("user/setBoxDosage", "token", token, "IMEI_id", BOX1, "time1", "08:00:00", "grid_num", "14", "mode", "1");
		ConfigurationActivity config = open(BOX1, false);
		waitFor(() -> "08:00".equals(text(config, R.id.settime1)));
		assertEquals(View.VISIBLE, config.findViewById(R.id.set_btn).getVisibility());
		assertEquals(View.GONE, config.findViewById(R.id.admin_warn).getVisibility());
	}

	@Test
	public void memberSeesDoseTimesReadOnly() throws Exception {
		// The returned token seeds BOX2's dosage before the member signs in.
		String token = addMember("13606000003", "小明", "13606000002", BOX2);
		call("user/setBoxDosage", "token", token, "IMEI_id", BOX2, "time1", "07:30:00", "grid_num", "14", "mode", "1");
		signIn("13606000003");
		ConfigurationActivity config = open(BOX2, false);
		waitFor(() -> "07:30".equals(text(config, R.id.settime1)));
		assertEquals(View.VISIBLE, config.findViewById(R.id.admin_warn).getVisibility());
		assertEquals(View.GONE, config.findViewById(R.id.set_btn).getVisibility());
		// A read-only screen hides the save button, keeps delete buttons invisible while they
		// still take space, and opens no picker when a slot is tapped.
		assertEquals(View.INVISIBLE, config.findViewById(R.id.timeDelete1).getVisibility());
		config.findViewById(R.id.settime2).performClick();
		assertNull(popup());
		config.findViewById(R.id.back_btn).performClick();
		assertTrue(config.isFinishing());
	}

	@Test
	public void newTimesKeepTwoHoursApartAcrossMidnightAndUnsavedOnesWarn() throws Exception {
		// A box with no dosage set shows the empty-dosage dialog, and saving is refused with the
		// same text as a toast.
		signIn("13606000004", "860000000000003");
		ConfigurationActivity config = open("860000000000003", true);
		waitFor(() -> config.getString(R.string.dosage_empty).equals(dialogText()));
		config.findViewById(R.id.set_btn).performClick();
		assertEquals(config.getString(R.string.dosage_empty), ShadowToast.getTextOfLatestToast());

		// With slot 1 at 01:00, 02:30 is 1.5 hours later and 23:30 is 1.5 hours earlier across
		// midnight, so both draw the warning. 23:00 is exactly two hours before and is accepted.
		// ShadowToast.reset between picks makes the null check mean that no new toast appeared.
		pick(config, R.id.settime1, 1, 0);
		pick(config, R.id.settime2, 2, 30);
		assertEquals(config.getString(R.string.dosage_set_warning), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		pick(config, R.id.settime2, 23, 30);
		assertEquals(config.getString(R.string.dosage_set_warning), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		pick(config, R.id.settime2, 23, 0);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("23:00", text(config, R.id.settime2));

		// Leaving with unsaved times does not finish the activity; it shows the dosage-changed
		// dialog instead.
		config.findViewById(R.id.back_btn).performClick();
		assertFalse(config.isFinishing());
		assertEquals(config.getString(R.string.dosage_changed), dialogText());
	}
}
