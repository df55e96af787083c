/*
 * Exercises PersonalInfoActivity opened from the Settings tab, against the server's box records.
 * An admin changes the owner's sex and name, each after a confirm dialog, and the new name reaches
 * both the owner record and the box name shown back in Settings. A member may only rename the box
 * for themself: editing sex is refused, and an empty or unchanged name is warned about without a
 * request. A camera portrait goes through capture, crop and upload, and the uploaded path is the
 * one Settings then shows. Results are passed back to MainActivity by hand with receiveResult.
 */
package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.HostProvider;
import com.garbevan.box.R;
import com.garbevan.box.pickerview.WheelView;
import com.garbevan.box.utils.Utils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PersonalInfoActivityTest extends BoxTestCase {

	/**
	 * Opens the name popup, types the name and presses OK. Confirming is left to the caller,
	 * because refused names show a warning toast instead of a confirm dialog.
	 */
	private static void rename(Activity info, String name) {
		info.findViewById(R.id.user_name_relativelayout).performClick();
		((EditText) popup().findViewById(R.id.editName)).setText(name);
		popup().findViewById(R.id.ok_btn).performClick();
	}

	/**
	 * Reads BOX1's record as the given token's account sees it, so the admin's and the member's
	 * views can be compared.
	 */
	private static JsonObject boxInfo(String token) throws Exception {
		return call("user/getBoxInfo", "token", token, "IMEI_id", BOX1).getAsJsonObject("response");
	}

	/** Opens the personal info from Settings once the admin check has answered. */
	private static PersonalInfoActivity openInfo(MainActivity main) throws Exception {
		// mAdmin is a static flag on SettingFragment that becomes true once the admin check
		// answers. Opening the screen earlier would see it unset.
		waitFor(() -> SettingFragment.mAdmin);
		return openFrom(main, R.id.setting_user, PersonalInfoActivity.class);
	}

	@Test
	public void adminChangesSexThenNameAndSettingsShowTheName() throws Exception {
		signIn("13700070003", BOX1);
		MainActivity main = openSettings();
		PersonalInfoActivity info = openInfo(main);

		info.findViewById(R.id.user_sex_relativelayout).performClick();
		((WheelView) popup().findViewById(R.id.sex)).setCurrentItem(0);
		popup().findViewById(R.id.ok_btn).performClick();
		confirm();
		waitForToast(R.string.update_info_success);
		// Clears the first success toast, so the next wait needs a new toast from the rename.
		ShadowToast.reset();
		rename(info, "王爸爸");
		confirm();
		waitForToast(R.string.update_info_success);
		assertEquals("女", text(info, R.id.user_sex));
		assertEquals("王爸爸", text(info, R.id.user_name));
		JsonObject owner = boxInfo(Utils.getToken(info)).getAsJsonObject("owner");
		assertEquals("王爸爸", owner.get("name").getAsString());
		assertEquals("女", owner.get("sex").getAsString());
		// The admin's box carries the new name, which the next sign-in shows.
		assertEquals("王爸爸", boxInfo(Utils.getToken(info)).get("name").getAsString());

		info.findViewById(R.id.btn_back).performClick();
		// Hands the screen's result intent to main, as returning from it would, so main can
		// refresh the name label.
		shadowOf(main).receiveResult(info.getIntent(), Activity.RESULT_OK, shadowOf(info).getResultIntent());
		assertEquals(main.getString(R.string.box_name, "王爸爸"), text(main, R.id.name));
	}

	@Test
	public void memberRenamesOnlyTheBoxAndEmptyOrUnchangedNamesAreRefused() throws Exception {
		String member = "13700070013";
		// addMember returns the admin's token, which is used below to read the admin's view of the
		// box.
		String admin = addMember(member, "外孙", "13700070012", BOX1);
		signIn(member);
		PersonalInfoActivity info = openFrom(openSettings(), R.id.setting_user, PersonalInfoActivity.class);

		info.findViewById(R.id.user_sex_relativelayout).performClick();
		assertEquals(info.getString(R.string.no_right_owner_info), ShadowToast.getTextOfLatestToast());
		// An empty name is refused locally with a warning, and no confirm dialog is shown.
		rename(info, "");
		assertEquals(info.getString(R.string.edit_nickname_warn), ShadowToast.getTextOfLatestToast());
		rename(info, "外公");
		confirm();
		waitForToast(R.string.update_nickname_success);
		assertEquals("外公", boxInfo(Utils.getToken(info)).get("name").getAsString());
		// The member's rename changes only the box name the member sees; the owner's name in the
		// admin's view is unchanged.
		assertEquals("爸爸", boxInfo(admin).getAsJsonObject("owner").get("name").getAsString());
		// Renaming to the current name is refused with the same warning as an empty name.
		rename(info, "外公");
		assertEquals(info.getString(R.string.edit_nickname_warn), ShadowToast.getTextOfLatestToast());
	}

	/** The host's media store, to which Android hands the camera's output file (scan_file) before the camera starts. */
	public static class MediaHost extends HostProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}
	}

	@Test
	public void cameraPortraitIsUploadedAndShownBackInSettings() throws Exception {
		signIn("13700070023", BOX1);
		MainActivity main = openSettings();
		PersonalInfoActivity info = openInfo(main);
		// The provider must be registered under the MediaStore authority before the camera button
		// is pressed.
		Robolectric.buildContentProvider(MediaHost.class).create(MediaStore.AUTHORITY);
		info.findViewById(R.id.user_portrait).performClick();
		popup().findViewById(R.id.photograph_btn).performClick();
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries no data; the crop that follows reads the file under external
		// storage instead.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "face.jpg")), crop.getData());
		Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		// The crop returns its bitmap in the "data" extra, which the activity uploads.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitForToast(R.string.update_portrait_success);

		info.findViewById(R.id.btn_back).performClick();
		shadowOf(main).receiveResult(info.getIntent(), Activity.RESULT_OK, shadowOf(info).getResultIntent());
		// The portrait path the server recorded must equal the one main's box info now holds, and
		// the view must show it.
		String path = boxInfo(Utils.getToken(main)).getAsJsonObject("owner").get("portrait").getAsString();
		assertEquals(path, main.mBoxInfo.getOwner().getPortrait());
		waitFor(() -> showsPortrait(main.findViewById(R.id.user_portrait), path));
	}
}
