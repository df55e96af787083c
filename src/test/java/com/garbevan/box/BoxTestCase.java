package com.garbevan.box;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garbevan.box.utils.Utils;
import com.nineoldandroids.animation.ValueAnimator;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import boxserver.BoxServer;

/**
 * Runs each test against a fresh box-server stand-in on 127.0.0.1, to which the app's host setting points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BoxTestCase {
	protected static final String BOX1 = "860000000000001";
	protected static final String BOX2 = "860000000000002";
	protected static BoxServer server;

	@Before
	public void startServer() {
		// A list animation left running by an earlier test would hold up the next one's.
		ValueAnimator.clearAllAnimations();
		int port = server == null ? 0 : server.port();
		if (server != null) {
			server.stop();
		}
		server = BoxServer.start(port, new File("stubs/server/boxes.json"));
		System.setProperty("box.host", "127.0.0.1:" + server.port());
	}

	/** Runs the main looper until the condition holds, while the requests go on in the background. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	protected static void waitForToast(final int stringId) throws Exception {
		waitFor(() -> TapcApp.getInstance().getString(stringId).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent waitForStart(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Posts a form to the stand-in as the app would and returns its JSON answer. */
	protected static JsonObject call(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
				+ "/tapc_box/rest/cus/" + path).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Registers an account on the stand-in, with its SMS code. */
	protected static void register(String phone, String pwd) throws Exception {
		call("user/getverifycode", "mobile_number", phone);
		call("user/register", "mobile_number", phone, "password", pwd, "verifycode", server.code(phone));
	}

	/** Binds a free box to the account as its admin. */
	protected static void addBox(String phone, String imei) throws Exception {
		call("user/addBox", "IMEI_id", imei, "mobile_number", phone, "name", "爸爸的药盒",
				"user", "{\"mobile\":\"" + phone + "\",\"name\":\"爸爸\",\"sex\":\"男\"}");
	}

	/** Registers, logs in on the stand-in and stores the account in the app as LoginActivity does. */
	protected static String signIn(String phone, String... imeis) throws Exception {
		register(phone, "abc123");
		for (String imei : imeis) {
			addBox(phone, imei);
		}
		// The login sends the channel id the push bind stored, as the app's own logins do.
		shadowOf(Looper.getMainLooper()).idle();
		String token = call("user/login", "mobile_number", phone, "password", "abc123", "channelId", Utils.getCHANNELID(TapcApp.getInstance()))
				.getAsJsonObject("response").get("token").getAsString();
		Utils.setUserName(TapcApp.getInstance(), phone);
		Utils.setToken(TapcApp.getInstance(), token);
		return token;
	}
}
