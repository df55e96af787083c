package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garbevan.box.BoxTestCase;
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
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingFragmentTest extends BoxTestCase {

	/** Starts the main screen as the login does and opens its Settings tab once the boxes are there. */
	static MainActivity openSettings() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.mBoxInfo != null);
		((RadioButton) main.findViewById(R.id.main_tab_setting)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Presses OK in the latest warn dialog. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
	}

	private static JsonObject owner(String token, String imei) throws Exception {
		return call("user/getBoxInfo", "token", token, "IMEI_id", imei).getAsJsonObject("response").getAsJsonObject("owner");
	}

	/** The colour in the middle of the image an ImageView shows. */
	static int centre(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void settingsShowOwnerAdminUnreadCountAndOpenEntries() throws Exception {
		String phone = "13700070001";
		Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		String token = signIn(phone, BOX1);
		call("user/modifyOwner", "token", token, "IMEI_id", BOX1, "portrait", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
		MessageDB db = new MessageDB(TapcApp.getInstance());
		for (int i = 0; i < 3; i++) {
			db.add(phone, new ChatMessage(0, BOX1, "2024-06-01 09:15:00", "药盒已重置", false));
		}
		db.updateReaded(phone, 1);
		db.close();

		MainActivity main = openSettings();
		ImageView portrait = main.findViewById(R.id.user_portrait);
		waitFor(() -> SettingFragment.mAdmin && centre(portrait) == Color.RED);
		assertEquals(main.getString(R.string.box_name, "爸爸的药盒"), ((TextView) main.findViewById(R.id.name)).getText().toString());
		assertEquals(phone, ((TextView) main.findViewById(R.id.phone_number)).getText().toString());
		TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.messages).getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());

		int[] entries = { R.id.setting_user, R.id.family, R.id.configuration, R.id.about_box, R.id.messages,
				R.id.setting_feedback, R.id.setting_qrcode, R.id.help };
		Class<?>[] screens = { PersonalInfoActivity.class, FamilyMembersActivity.class, ConfigurationActivity.class,
				BoxInfoActivity.class, MessagesActivity.class, FeedbackActivity.class, ORActivity.class, HelpActivity.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			if (i == 0) {
				assertTrue(started.getBundleExtra("OWNER").getBoolean("ADMIN"));
			}
		}
	}

	@Test
	public void albumPortraitIsCroppedUploadedAndShown() throws Exception {
		signIn("13700070002", BOX1);
		MainActivity main = openSettings();
		waitFor(() -> SettingFragment.mAdmin);
		main.findViewById(R.id.user_portrait).performClick();
		shadowOf(TapcApp.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.phone_album_btn).performClick();
		Intent album = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals(picked, crop.getData());
		Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitForToast(R.string.update_portrait_success);
		String path = owner(Utils.getToken(main), BOX1).get("portrait").getAsString();
		assertEquals(path, main.mBoxInfo.getOwner().getPortrait());
		assertEquals(Color.BLUE, centre(main.findViewById(R.id.user_portrait)));
	}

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
		waitFor(() -> upgradeDialogs() == 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		Intent install = waitForStart(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())).startsWith("placeholder"));

		// Box 1 reports firmware 515 (series 2, code 3); the server has code 4 for series 2.
		main.findViewById(R.id.check_MCUversion).performClick();
		waitFor(() -> main.getString(R.string.mcu_version_new, "2", "4").equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareSendsTheWebpageToWeChatWhichRegistersTheAppByBroadcast() throws Exception {
		signIn("13700070005", BOX1);
		MainActivity main = openSettings();
		SendMessageToWX.Req before = WXAPIFactory.getLastSentReq();
		main.findViewById(R.id.setting_weixinshare).performClick();
		waitFor(() -> WXAPIFactory.getLastSentReq() != before);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastSentReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("http://www.example.com/tapc/share.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(main.getString(R.string.aimai_share_product), req.message.title);
		assertEquals(main.getString(R.string.aimai_share_product_description), req.message.description);
		assertTrue(req.message.thumbData.length > 0);

		ShadowLog.clear();
		main.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP").setPackage(main.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("WXAPIFactory").stream().anyMatch(log -> log.msg.startsWith("registerApp")));
	}

	@Test
	public void unsubscribeReloadsWithoutTheBoxAndOffersAddBoxWhenNoneIsLeft() throws Exception {
		signIn("13700070007", BOX1, BOX2);
		MainActivity main = openSettings();
		main.findViewById(R.id.unsubscribe).performClick();
		confirm();
		waitFor(() -> main.mBoxInfos.size() == 1);
		assertEquals(BOX2, main.mBoxInfo.getIMEI_id());
		((RadioButton) main.findViewById(R.id.main_tab_setting)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.unsubscribe).performClick();
		confirm();
		assertEquals(AddBoxActivity.class.getName(), waitForStart(main).getComponent().getClassName());
		assertEquals(0, call("user/getBoxInfoList", "token", Utils.getToken(main)).getAsJsonArray("response").size());
	}
}
