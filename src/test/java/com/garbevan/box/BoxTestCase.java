/*
 * Base class for the app's Robolectric tests. Before each test it clears state an earlier test
 * leaves in statics and starts a BoxServer loaded from stubs/server/boxes.json, and after each
 * test it stops it. The helpers fall into three groups: server-side setup that posts forms
 * straight to the server (register, addBox, signIn, addMember), screen drivers that build
 * activities and tap views, and polling waits that idle the main looper until a condition holds.
 * signIn and addMember register accounts with the password abc123.
 */
package com.garbevan.box;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.garbevan.box.activity.HomeFragment;
import com.garbevan.box.activity.LoginActivity;
import com.garbevan.box.activity.MainActivity;
import com.garbevan.box.utils.Utils;
import com.garbevan.box.widget.MedicationView;
import com.nineoldandroids.animation.ValueAnimator;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import boxserver.BoxServer;

/**
 * Runs each test against a fresh box-server stand-in on 127.0.0.1, to which the app's host setting points. Each
 * test stops its stand-in, and the port is kept in the system property box.port, so the stand-ins of every
 * Robolectric sandbox (each reads the app's host setting once) come up on the same port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BoxTestCase {
	/**
	 * Passed to the server as IMEI_id values by addBox and by the tests.
	 */
	protected static final String BOX1 = "860000000000001";
	protected static final String BOX2 = "860000000000002";
	protected static BoxServer server;

	@Before
	public void startServer() {
		// A list animation left running by an earlier test would hold up the next one's.
		ValueAnimator.clearAllAnimations();
		// The app keeps the resumed screen in a static field, which an earlier test's screen would hold.
		TapcApp.currentActivity = null;
		// Integer.getInteger returns 0 when box.port is unset, which asks for any free port.
		server = BoxServer.start(Integer.getInteger("box.port", 0), new File("stubs/server/boxes.json"));
		System.setProperty("box.port", String.valueOf(server.port()));
		System.setProperty("box.host", "127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, while the requests go on in the background. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 30000 ms. The condition is checked after each idle, so one already true
		// returns without sleeping.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked after the condition, so a condition met on the last pass
			// still succeeds.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The 20 ms sleep gives background request threads time to progress before the next
			// idle.
			Thread.sleep(20);
		}
	}

	/** What the push service delivers for a box message. */
	protected static void push(String imei, int msg) {
		TapcApp app = TapcApp.getInstance();
		// The extra is JSON text: imei 860000000000001 and msg 1 give
		// {"imei":"860000000000001","msg":1}. setPackage keeps the broadcast inside the app.
		app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushConstants.EXTRA_MESSAGE, "{\"imei\":\"" + imei + "\",\"msg\":" + msg + "}"));
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitForToast(int stringId, Object... formatArgs) throws Exception {
		// The expected text is formatted from the string resource with formatArgs and compared
		// only with the most recent toast.
		waitFor(() -> TapcApp.getInstance().getString(stringId, formatArgs).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent waitForStart(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity consumes the intent, so a later call waits for a later start. The
		// one-slot array lets the lambda hand the intent out.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Posts a form to the stand-in as the app would and returns its JSON answer. */
	protected static JsonObject call(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		// form holds name, value pairs. ("mobile_number", "136", "password", "abc123") gives
		// mobile_number=136&password=abc123. Only values are URL-encoded, and an odd-length form
		// throws an ArrayIndexOutOfBoundsException.
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
				+ "/tapc_box/rest/cus/" + path).openConnection();
		// setDoOutput makes HttpURLConnection send the request as a POST with this body.
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// A non-2xx status makes getInputStream throw an IOException, which fails the calling
		// test.
		try (InputStream in = connection.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** A code other than the last one the stand-in sent to the phone. */
	protected static String wrongCode(String phone) {
		// Picks whichever of two fixed codes differs from server.code(phone), so the result never
		// equals it.
		return "000000".equals(server.code(phone)) ? "111111" : "000000";
	}

	/** Registers an account on the stand-in, with its SMS code. */
	protected static void register(String phone, String pwd) throws Exception {
		// The code is requested first, since register passes whatever server.code returns for the
		// phone.
		call("user/getverifycode", "mobile_number", phone);
		call("user/register", "mobile_number", phone, "password", pwd, "verifycode", server.code(phone));
	}

	/** Binds a free box to the account as its admin. */
	protected static void addBox(String phone, String imei) throws Exception {
		// The user field is JSON text naming the owner. Every box added here gets the same box
		// name and owner.
		call("user/addBox", "IMEI_id", imei, "mobile_number", phone, "name", "爸爸的药盒",
				"user", "{\"mobile\":\"" + phone + "\",\"name\":\"爸爸\",\"sex\":\"男\"}");
	}

	/** Registers the member and adds them by the name to the box that the admin binds; returns the admin's token. */
	protected static String addMember(String member, String name, String admin, String imei) throws Exception {
		// The member is only registered. The session stored in the app is the admin's, from
		// signIn.
		register(member, "abc123");
		String token = signIn(admin, imei);
		call("user/addBoxForAdmin", "token", token, "IMEI_id", imei, "name", name, "mobile_number", member);
		return token;
	}

	/** Registers, logs in on the stand-in and stores the account in the app as LoginActivity does. */
	protected static String signIn(String phone, String... imeis) throws Exception {
		register(phone, "abc123");
		for (String imei : imeis) {
			addBox(phone, imei);
		}
		// The login sends the channel id the push bind stored, as the app's own logins do.
		idle();
		// The token is read from response.token of the login answer. A missing field throws here
		// and fails the test.
		String token = call("user/login", "mobile_number", phone, "password", "abc123", "channelId", Utils.getCHANNELID(TapcApp.getInstance()))
				.getAsJsonObject("response").get("token").getAsString();
		Utils.setUserName(TapcApp.getInstance(), phone);
		Utils.setToken(TapcApp.getInstance(), token);
		return token;
	}

	/** Makes the installed app as new as the stand-in's (versionCode 2), so no upgrade dialog comes up. */
	protected static void installLatestApp() {
		// Edits the shadow package manager's own record, so later package info lookups by the app
		// see versionCode 2.
		shadowOf(TapcApp.getInstance().getPackageManager()).getInternalMutablePackageInfo(TapcApp.getInstance().getPackageName()).versionCode = 2;
	}

	/** Opens LoginActivity as WelcomeActivity does, with the phone and password in its MESSAGE_BUNDLE. */
	protected static LoginActivity openLogin(String phone, String pwd) {
		Bundle bundle = new Bundle();
		bundle.putString("user", phone);
		bundle.putString("pwd", pwd);
		// setup drives create, start, postCreate, resume and visible, so the returned screen is
		// already resumed.
		return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("MESSAGE_BUNDLE", bundle)).setup().get();
	}

	/** Opens the main screen as the login does once signed in, and waits for its Home tab with the boxes. */
	protected static MainActivity openMain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Polls, for up to waitFor's 30 s, until group_content holds a HomeFragment.
		waitFor(() -> content(main) instanceof HomeFragment);
		return main;
	}

	/** Opens the main screen on its Settings tab. */
	protected static MainActivity openSettings() throws Exception {
		MainActivity main = openMain();
		tab(main, R.id.main_tab_setting);
		return main;
	}

	protected static void tab(MainActivity main, int id) {
		((RadioButton) main.findViewById(id)).performClick();
		// The click runs the tab's listener at once. The idle then runs whatever it posted to the
		// main looper.
		idle();
	}

	protected static Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.group_content);
	}

	/** Taps an entry of the screen and starts the screen it opens. */
	protected static <T extends Activity> T openFrom(Activity activity, int entry, Class<T> screen) throws Exception {
		activity.findViewById(entry).performClick();
		Intent intent = waitForStart(activity);
		// Fails the test if the tap started a different screen than expected.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The started intent is reused, so the new screen sees the extras the app put in it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The content of the latest popup window, null before any. */
	protected static View popup() {
		// Read from the application shadow, so popups shown by any screen are found.
		PopupWindow popup = shadowOf(TapcApp.getInstance()).getLatestPopupWindow();
		return popup == null ? null : popup.getContentView();
	}

	/** Presses OK in the latest dialog. */
	protected static void confirm() {
		// The latest dialog's layout must have a view with id ok. Otherwise findViewById returns
		// null and the click throws.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The row view of a list position, after the list has been laid out and its animations ended. */
	protected static View row(ListView list, int position) {
		// One second of looper time runs the layout passes and animations due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// getChildAt counts only laid-out rows, so the adapter position is shifted by the first
		// visible one: position 5 with first visible 3 is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Home's dose rows as "time state;", state being the MedicationView type (0 no record, 1 taken, 11 missed, 3 due). */
	protected static String doses(MainActivity main) throws Exception {
		ListView list = main.findViewById(R.id.operating_listview);
		// mType is private, so it is read by reflection.
		Field type = MedicationView.class.getDeclaredField("mType");
		type.setAccessible(true);
		StringBuilder rows = new StringBuilder();
		// Rows come straight from the adapter with no convert view, so every position is inflated
		// even if the list has not laid it out. A missing list or adapter yields an empty string.
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Two rows give, for example, "08:00 1;12:00 3;".
			rows.append(text(row, R.id.time)).append(' ').append(type.get(row.findViewById(R.id.medicine))).append(';');
		}
		return rows.toString();
	}

	/**
	 * Whether the view shows the portrait the stand-in keeps under the path. Robolectric's (legacy) graphics
	 * names a bitmap after its source, "Bitmap for <size> bytes" for a download, and keeps that name in the
	 * bitmaps drawn or scaled from it.
	 */
	protected static boolean showsPortrait(ImageView view, String path) throws Exception {
		// The same path is downloaded from the server only to learn its byte count, which must
		// appear in the bitmap description.
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/tapc_box/portrait?path=" + path).openStream()) {
			return view.getDrawable() instanceof BitmapDrawable && shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap())
					.getDescription().contains("Bitmap for " + in.readAllBytes().length + " bytes");
		}
	}
}
