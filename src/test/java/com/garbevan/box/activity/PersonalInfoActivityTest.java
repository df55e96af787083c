package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.pickerview.WheelView;
import com.garbevan.box.utils.Utils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalInfoActivityTest extends BoxTestCase {

	private static View popup() {
		return shadowOf(TapcApp.getInstance()).getLatestPopupWindow().getContentView();
	}

	private static void rename(Activity info, String name) {
		info.findViewById(R.id.user_name_relativelayout).performClick();
		((EditText) popup().findViewById(R.id.editName)).setText(name);
		popup().findViewById(R.id.ok_btn).performClick();
	}

	private static JsonObject boxInfo(String token) throws Exception {
		return call("user/getBoxInfo", "token", token, "IMEI_id", BOX1).getAsJsonObject("response");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void adminChangesSexThenNameAndSettingsShowTheName() throws Exception {
		signIn("13700070003", BOX1);
		MainActivity main = SettingFragmentTest.openSettings();
		waitFor(() -> SettingFragment.mAdmin);
		main.findViewById(R.id.setting_user).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup().get();

		info.findViewById(R.id.user_sex_relativelayout).performClick();
		((WheelView) popup().findViewById(R.id.sex)).setCurrentItem(0);
		popup().findViewById(R.id.ok_btn).performClick();
		SettingFragmentTest.confirm();
		waitForToast(R.string.update_info_success);
		ShadowToast.reset();
		rename(info, "王爸爸");
		SettingFragmentTest.confirm();
		waitForToast(R.string.update_info_success);
		assertEquals("女", text(info, R.id.user_sex));
		assertEquals("王爸爸", text(info, R.id.user_name));
		JsonObject owner = boxInfo(Utils.getToken(info)).getAsJsonObject("owner");
		assertEquals("王爸爸", owner.get("name").getAsString());
		assertEquals("女", owner.get("sex").getAsString());

		info.findViewById(R.id.btn_back).performClick();
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(info).getResultIntent());
		assertEquals(main.getString(R.string.box_name, "王爸爸"), text(main, R.id.name));
	}

	@Test
	public void memberRenamesOnlyTheBoxAndEmptyOrUnchangedNamesAreRefused() throws Exception {
		String member = "13700070013";
		register(member, "abc123");
		String admin = signIn("13700070012", BOX1);
		call("user/addBoxForAdmin", "token", admin, "IMEI_id", BOX1, "name", "外孙", "mobile_number", member);
		signIn(member);
		MainActivity main = SettingFragmentTest.openSettings();
		main.findViewById(R.id.setting_user).performClick();
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		info.findViewById(R.id.user_sex_relativelayout).performClick();
		assertEquals(info.getString(R.string.no_right_owner_info), ShadowToast.getTextOfLatestToast());
		rename(info, "");
		assertEquals(info.getString(R.string.edit_nickname_warn), ShadowToast.getTextOfLatestToast());
		rename(info, "外公");
		SettingFragmentTest.confirm();
		waitForToast(R.string.update_nickname_success);
		assertEquals("外公", boxInfo(Utils.getToken(info)).get("name").getAsString());
		assertEquals("爸爸", boxInfo(admin).getAsJsonObject("owner").get("name").getAsString());
		rename(info, "外公");
		assertEquals(info.getString(R.string.edit_nickname_warn), ShadowToast.getTextOfLatestToast());
	}

	/** The host's media store, to which Android hands the camera's output file (scan_file) before the camera starts. */
	public static class MediaHost extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void cameraPortraitIsUploadedAndShownBackInSettings() throws Exception {
		signIn("13700070023", BOX1);
		MainActivity main = SettingFragmentTest.openSettings();
		waitFor(() -> SettingFragment.mAdmin);
		main.findViewById(R.id.setting_user).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup().get();
		Robolectric.buildContentProvider(MediaHost.class).create(MediaStore.AUTHORITY);
		info.findViewById(R.id.user_portrait).performClick();
		popup().findViewById(R.id.photograph_btn).performClick();
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "face.jpg")), crop.getData());
		Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitForToast(R.string.update_portrait_success);
		assertEquals(Color.GREEN, SettingFragmentTest.centre(info.findViewById(R.id.user_portrait)));

		info.findViewById(R.id.btn_back).performClick();
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(info).getResultIntent());
		assertEquals(boxInfo(Utils.getToken(main)).getAsJsonObject("owner").get("portrait").getAsString(),
				main.mBoxInfo.getOwner().getPortrait());
		waitFor(() -> SettingFragmentTest.centre(main.findViewById(R.id.user_portrait)) == Color.GREEN);
	}
}
