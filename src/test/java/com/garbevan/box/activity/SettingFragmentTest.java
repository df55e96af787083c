/*
 * Tests the Settings tab of MainActivity against the test server. The helpers read a box owner's
 * record and give the owner a portrait by calling modifyOwner directly. The tests cover the owner,
 * admin and unread display, album and camera portraits, app download and firmware reports, WeChat
 * sharing, switching box when another box's message arrives, and unsubscribing boxes.
 * SettingFragment.mAdmin is static, so tests wait on it before acting on admin rights.
 * upgradeDialogs counts shown upgrade dialogs so the start-up offer and the manual one can be told
 * apart.
 */
package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.Config;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.db.ChatMessage;
import com.garbevan.box.db.MessageDB;
import com.garbevan.box.utils.Utils;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

public class SettingFragmentTest extends BoxTestCase {

	private static JsonObject owner(String token, String imei) throws Exception {
		return call("user/getBoxInfo", "token", token, "IMEI_id", imei).getAsJsonObject("response").getAsJsonObject("owner");
	}

	/** Gives the box's owner a portrait as an admin's upload does, and returns its path. */
	private static String givePortrait(String token, String imei) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return call("user/modifyOwner", "token", token, "IMEI_id", imei, "portrait",
				Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)).get("response").getAsString();
	}

	@Test
	public void settingsShowOwnerAdminUnreadCountAndOpenHelp() throws Exception {
		String phone = "13700070001";
		// signIn returns the session token, which is used directly for the upload.
		String path = givePortrait(signIn(phone, BOX1), BOX1);
		MessageDB db = new MessageDB(TapcApp.getInstance());
		for (int i = 0; i < 3; i++) {
			db.add(phone, new ChatMessage(0, BOX1, "2024-06-01 09:15:00", "药盒已重置", false));
		}
		// One of the three unread messages is marked read, leaving two for the badge.
		db.updateReaded(phone, 1);
		// Closed before the activity opens, so the screen reads the messages through its own
		// access.
		db.close();

		MainActivity main = openSettings();
		// Both the admin check and the portrait load finish asynchronously, so the test waits for
		// both.
		waitFor(() -> SettingFragment.mAdmin && showsPortrait(main.findViewById(R.id.user_portrait), path));
		assertEquals(main.getString(R.string.box_name, "爸爸的药盒"), text(main, R.id.name));
		assertEquals(phone, text(main, R.id.phone_number));
		TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.messages).getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		openFrom(main, R.id.help, HelpActivity.class);
	}

	@Test
	public void albumPortraitIsCroppedUploadedAndShown() throws Exception {
		signIn("13700070002", BOX1);
		MainActivity main = openSettings();
		waitFor(() -> SettingFragment.mAdmin);
		main.findViewById(R.id.user_portrait).performClick();
		popup().findViewById(R.id.phone_album_btn).performClick();
		Intent album = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The album returns the picked URI, and the crop must be asked for that same URI.
		shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals(picked, crop.getData());
		Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitForToast(R.string.update_portrait_success);
		String path = owner(Utils.getToken(main), BOX1).get("portrait").getAsString();
		assertEquals(path, main.mBoxInfo.getOwner().getPortrait());
		waitFor(() -> showsPortrait(main.findViewById(R.id.user_portrait), path));
	}

	/**
	 * Counts every dialog shown so far whose title is the new_version text for "1.1". Dialogs
	 * without a title view are skipped.
	 */
	private static int upgradeDialogs() {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView title = dialog.findViewById(R.id.title);
			if (title != null && title.getText().toString().equals(TapcApp.getInstance().getString(R.string.new_version, "1.1"))) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void newerAppIsDownloadedAndInstalledAndNewerFirmwareIsReported() throws Exception {
		signIn("13700070004", BOX1);
		MainActivity main = openSettings();
		// The silent check at start offers the same upgrade.
		waitFor(() -> upgradeDialogs() == 1);
		main.findViewById(R.id.check_version).performClick();
		// The manual check shows a second upgrade dialog rather than reusing the first one.
		waitFor(() -> upgradeDialogs() == 2);
		confirm();
		// Confirming downloads the package and then starts the installer with it.
		Intent install = waitForStart(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file is the one downloaded from the test server, whose content starts with
		// "placeholder".
		assertTrue(new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())).startsWith("placeholder"));

		// Box 1 reports firmware 515 (series 2, code 3); the server has code 4 for series 2.
		main.findViewById(R.id.check_MCUversion).performClick();
		// Here the toast arguments are passed as strings, 2 and 4 formatted as text.
		waitForToast(R.string.mcu_version_new, "2", "4");
	}

	@Test
	public void shareSendsTheWebpageToWeChatWhichRegistersTheAppByBroadcast() throws Exception {
		signIn("13700070005", BOX1);
		MainActivity main = openSettings();
		// The previous request is kept, so the wait detects a new send rather than one from
		// earlier.
		SendMessageToWX.Req before = WXAPIFactory.getLastSentReq();
		main.findViewById(R.id.setting_weixinshare).performClick();
		waitFor(() -> WXAPIFactory.getLastSentReq() != before);
		SendMessageToWX.Req req = WXAPIFactory.getLastSentReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("http://www.example.com/tapc/share.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(main.getString(R.string.aimai_share_product), req.message.title);
		assertEquals(main.getString(R.string.aimai_share_product_description), req.message.description);
		assertTrue(req.message.thumbData.length > 0);

		// The log is cleared, so only a registerApp caused by the broadcast counts.
		ShadowLog.clear();
		// The broadcast is limited to the app's own package, so only its receiver gets it.
		main.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP").setPackage(main.getPackageName()));
		idle();
		assertTrue(ShadowLog.getLogsForTag("WXAPIFactory").stream().anyMatch(log -> log.msg.startsWith("registerApp")));
	}

	@Test
	public void messageForAnotherBoxShowsItWithItsOwnRights() throws Exception {
		String phone = "13700070008";
		// The phone is a member of BOX2 but signs in as admin of BOX1, so its rights differ per
		// box.
		addMember(phone, "女儿", "13700070009", BOX2);
		signIn(phone, BOX1);
		MainActivity main = openSettings();
		waitFor(() -> SettingFragment.mAdmin);
		// A config message for BOX2 switches main to that box, and admin rights are re-evaluated
		// as member.
		push(BOX2, Config.MSG_CONFIG_SET);
		assertEquals(BOX2, main.mBoxInfo.getIMEI_id());
		assertFalse(SettingFragment.mAdmin);
	}

	@Test
	public void unsubscribeReloadsWithoutTheBoxAndOffersAddBoxWhenNoneIsLeft() throws Exception {
		String token = signIn("13700070007", BOX1, BOX2);
		givePortrait(token, BOX1);
		givePortrait(token, BOX2);
		MainActivity main = openSettings();
		main.findViewById(R.id.unsubscribe).performClick();
		confirm();
		// Unsubscribing the current box reloads the list, leaving BOX2 as the only and current
		// box.
		waitFor(() -> main.mBoxInfos.size() == 1);
		assertEquals(BOX2, main.mBoxInfo.getIMEI_id());
		// The reload leaves the Settings tab, so it is selected again before the next unsubscribe.
		tab(main, R.id.main_tab_setting);
		main.findViewById(R.id.unsubscribe).performClick();
		confirm();
		assertEquals(AddBoxActivity.class.getName(), waitForStart(main).getComponent().getClassName());
		// The server now lists no boxes for the account.
		assertEquals(0, call("user/getBoxInfoList", "token", Utils.getToken(main)).getAsJsonArray("response").size());
	}
}
