/*
 * Stand-in for the box cloud server that the app calls under http://<host>/tapc_box/rest/cus/ (accounts, boxes,
 * family members, dose times, operate notes, versions), plus its portrait store (/tapc_box/portrait?path=) and
 * the app download (/box/app.apk). In life that server also commands the boxes and sends the verification
 * codes by SMS. Here everything is held in memory: the boxes' reports come from boxes.json (and report/motor),
 * and each verification code is printed on the console and kept for code(phone).
 */
package boxserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BoxServer {
	private static final String REST = "/tapc_box/rest/cus/";
	private static final long CODE_LIFE = 120 * 1000L;
	private static final int CODE_TIMES = 5;
	private static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private HttpServer mServer;
	private Data mData;
	private final Map<String, Box> mBoxes = new LinkedHashMap<>();
	private final Map<String, User> mUsers = new HashMap<>();
	private final Map<String, String> mTokens = new HashMap<>();		// token → phone
	private final Map<String, Code> mCodes = new HashMap<>();		// phone → register / reset code
	private final Map<String, Code> mJoinCodes = new HashMap<>();	// IMEI + " " + requester → join code
	private final Map<String, String> mLastCodes = new HashMap<>();	// phone → last code sent there
	private final Map<String, byte[]> mPortraits = new HashMap<>();
	private final List<String[]> mFeedbacks = new ArrayList<>();
	private final SecureRandom mRandom = new SecureRandom();

	static class Data {
		List<Box> boxes;
		App app;
		Map<String, String> mcu;
		Map<String, String> share;
	}

	static class App {
		int versionCode;
		String versionName, description;
	}

	/** What a box reports, plus what the server keeps about it. */
	static class Box {
		String IMEI, version, battery, motor, grid_num, grid_real_cur, time1, time2, time3, time4;
		List<Note> notes = new ArrayList<>();
		transient Owner owner;
		transient Dosage dosage;
		transient List<Binding> bindings = new ArrayList<>();
	}

	static class Note {
		String id, operate, period, date;
	}

	static class Owner {
		String name, mobile, sex, portrait;
	}

	static class Dosage {
		String time1, time2, time3, time4, grid_num, mode;
	}

	/** One user's membership of one box. */
	static class Binding {
		String phone, admin, name, boxName, relation;
	}

	static class User {
		String password, channelId, portrait;
	}

	static class Code {
		String code;
		long time;
		int count;
	}

	public static BoxServer start(int port, File dataFile) {
		BoxServer server = new BoxServer();
		try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			server.mData = GSON.fromJson(reader, Data.class);
			for (Box box : server.mData.boxes) {
				server.mBoxes.put(box.IMEI, box);
			}
			// Listens on the loopback address only, so only clients on this machine reach it,
			// unlike the cloud server the app calls over the network.
			server.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.mServer.createContext(REST, server::handleRest);
		server.mServer.createContext("/tapc_box/portrait", server::handlePortrait);
		server.mServer.createContext("/box/app.apk", server::handleApk);
		server.mServer.createContext("/box/discovery.html", server::handleDiscovery);
		server.mServer.start();
		return server;
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public synchronized String code(String phone) {
		return mLastCodes.get(phone);
	}

	/** The content of the last feedback sent. */
	public synchronized String feedback() {
		return mFeedbacks.get(mFeedbacks.size() - 1)[1];
	}

	public synchronized void report(String imei, String operate, String period, String date) {
		Box box = mBoxes.get(imei);
		int id = 0;
		for (Note note : box.notes) {
			id = Math.max(id, Integer.parseInt(note.id));
		}
		Note note = new Note();
		note.id = String.valueOf(id + 1);
		note.operate = operate;
		note.period = period;
		note.date = date;
		box.notes.add(note);
	}

	public synchronized void motor(String imei, String motor) {
		mBoxes.get(imei).motor = motor;
	}

	private synchronized void handleRest(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(REST.length());
		Map<String, String> p = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		Object[] reply;
		try {
			reply = call(path, p, exchange.getRequestHeaders().getFirst("Host"));
		} catch (RuntimeException e) {
			reply = reply(501, null);
		}
		if (reply == null) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String json = GSON.toJson(map("status", reply[0], "response", reply[1]));
		send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private synchronized void handlePortrait(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		byte[] png = mPortraits.get(form(query == null ? "" : query).get("path"));
		if (png == null) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else {
			send(exchange, 200, "image/png", png);
		}
	}

	private void handleApk(HttpExchange exchange) throws IOException {
		byte[] placeholder = "placeholder for the app package; not an apk\n".getBytes(StandardCharsets.UTF_8);
		send(exchange, 200, "application/vnd.android.package-archive", placeholder);
	}

	/** The page of the app's discovery tab. */
	private void handleDiscovery(HttpExchange exchange) throws IOException {
		byte[] page = "<html><body><h3>发现</h3><p>按时服药，健康生活。</p></body></html>".getBytes(StandardCharsets.UTF_8);
		send(exchange, 200, "text/html; charset=utf-8", page);
	}

	private Object[] call(String path, Map<String, String> p, String host) {
		String mobile = p.get("mobile_number");
		String imei = p.get("IMEI_id");
		Box box = imei == null ? null : mBoxes.get(imei);
		switch (path) {
		case "user/getverifycode":
			return getVerifyCode(mobile);
		case "user/getVerifyRegister":
			return reply(mobile != null && mUsers.containsKey(mobile) ? 200 : 201, null);
		case "user/register":
			return register(mobile, p.get("password"), p.get("verifycode"));
		case "user/login":
			return login(mobile, p.get("password"), p.get("channelId"));
		case "user/logout": {
			if (mobile == null) return reply(202, null);
			User user = mUsers.get(mobile);
			if (user == null) return reply(201, null);
			mTokens.values().removeIf(mobile::equals);
			user.channelId = null;
			return reply(200, null);
		}
		case "user/setPwdByCode": {
			String password = p.get("password");
			if (mobile == null || password == null || p.get("verifycode") == null) return reply(201, null);
			User user = mUsers.get(mobile);
			if (user == null) return reply(203, null);
			Object[] refused = checkCode(mCodes.get(mobile), p.get("verifycode"), 202, 202, 204);
			if (refused != null) return refused;
			mCodes.remove(mobile);
			user.password = password;
			return reply(200, null);
		}
		case "user/getVerifyBox": {
			if (imei == null || mobile == null) return reply(203, null);
			if (box == null) return reply(202, null);
			if (find(box, mobile) != null) return reply(204, null);
			Binding admin = adminOf(box);
			return reply(admin == null ? 200 : 201, map("IMEI", box.IMEI, "mobile", admin == null ? null : admin.phone));
		}
		case "user/requestAddBox": {
			String requester = p.get("request_mobile_number");
			Binding admin = box == null ? null : adminOf(box);
			if (mobile == null || requester == null || admin == null || !admin.phone.equals(mobile)) return reply(202, null);
			mJoinCodes.put(imei + " " + requester, newCode(mobile, 1));
			return reply(200, null);
		}
		case "user/addBox":
			return addBox(box, mobile, p.get("user"), p.get("name"), p.get("verifycode"));
		case "user/deleteBox": {
			if (imei == null || mobile == null) return reply(202, null);
			Binding binding = box == null ? null : find(box, mobile);
			if (binding == null) return reply(201, null);
			unbind(box, binding);
			return reply(200, null);
		}
		case "user/getShareWebSite": {
			if (p.get("name") == null) return reply(401, null);
			String url = mData.share.get(p.get("name"));
			return reply(url == null ? 201 : 200, url);
		}
		case "task/getRemote":
			return reply(200, map("versionCode", mData.app.versionCode, "versionName", mData.app.versionName,
					"description", mData.app.description, "download", "http://" + host + "/box/app.apk"));
		case "task/getMCURemote": {
			String series = p.get("versionName");
			String code = series == null ? null : mData.mcu.get(series);
			return reply(200, map("versionCode", code == null ? "0" : code, "versionName", series));
		}
		}
		String me = mTokens.get(p.get("token"));
		return me == null ? reply(301, null) : tokenCall(path, p, me, box);
	}

	private Object[] tokenCall(String path, Map<String, String> p, String me, Box box) {
		switch (path) {
		case "user/getBoxInfoList": {
			List<Map<String, Object>> infos = new ArrayList<>();
			for (Box each : mBoxes.values()) {
				Binding binding = find(each, me);
				if (binding != null) infos.add(boxInfo(each, binding));
			}
			return reply(200, infos);
		}
		case "user/modifyUser": {
			if (p.get("portrait") == null) return reply(401, null);
			String portrait = savePortrait(p.get("portrait"));
			mUsers.get(me).portrait = portrait;
			return reply(200, portrait);
		}
		case "user/setFeedback":
			if (p.get("content") == null) return reply(401, null);
			mFeedbacks.add(new String[] { me, p.get("content") });
			return reply(200, null);
		case "user/addBoxForAdmin": {
			String phone = p.get("mobile_number");
			if (p.get("IMEI_id") == null || phone == null) return reply(207, null);
			if (box == null) return reply(203, null);
			Binding mine = find(box, me);
			if (mine == null || !"1".equals(mine.admin)) return reply(201, null);
			User user = mUsers.get(phone);
			if (user == null) return reply(202, null);
			if (find(box, phone) != null) return reply(204, null);
			bind(box, phone, "0", p.get("name"), null);
			return reply(200, user.portrait);
		}
		}
		if (p.get("IMEI_id") == null) return reply(401, null);
		Binding mine = box == null ? null : find(box, me);
		if (mine == null) return reply(path.equals("user/getBoxInfo") ? 201 : 301, null);
		boolean admin = "1".equals(mine.admin);
		switch (path) {
		case "user/getBoxInfo":
			return reply(200, boxInfo(box, mine));
		case "user/getVerifyAdmin":
			return reply(admin ? 200 : 201, null);
		case "user/getUserList": {
			List<Map<String, Object>> users = new ArrayList<>();
			for (Binding binding : box.bindings) {
				User user = mUsers.get(binding.phone);
				users.add(map("user", binding.phone, "name", binding.name, "relation", binding.relation,
						"portrait", user == null ? null : user.portrait, "admin", binding.admin));
			}
			return reply(200, users);
		}
		case "user/deleteBoxListForAdmin": {
			if (!admin) return reply(201, null);
			String[] mobiles = p.get("mobiles") == null ? null : GSON.fromJson(p.get("mobiles"), String[].class);
			if (mobiles == null) return reply(401, null);
			for (String mobile : mobiles) {
				Binding binding = find(box, mobile);
				if (binding != null) unbind(box, binding);
			}
			return reply(200, null);
		}
		case "user/transformAdmin": {
			if (!admin) return reply(201, null);
			Binding other = p.get("mobile") == null ? null : find(box, p.get("mobile"));
			if (other == null) return reply(202, null);
			mine.admin = "0";
			other.admin = "1";
			return reply(200, null);
		}
		case "user/modifyName":
			if (p.get("name") == null) return reply(401, null);
			mine.name = p.get("name");
			return reply(200, null);
		case "user/modifyUserBoxName":
			if (p.get("relation") == null) return reply(401, null);
			mine.relation = p.get("relation");
			return reply(200, null);
		case "user/modifyBoxName":
			if (p.get("name") == null) return reply(401, null);
			mine.boxName = p.get("name");
			return reply(200, null);
		case "user/modifyOwner": {
			if (p.get("user") == null && p.get("portrait") == null) return reply(401, null);
			if (p.get("user") != null) {
				Owner change = GSON.fromJson(p.get("user"), Owner.class);
				// The app shows the owner's new name as the box's name (SettingFragment.reloadBoxInfo); so does the list.
				if (change.name != null) box.owner.name = mine.boxName = change.name;
				if (change.sex != null) box.owner.sex = change.sex;
			}
			if (p.get("portrait") == null) return reply(200, null);
			box.owner.portrait = savePortrait(p.get("portrait"));
			return reply(200, box.owner.portrait);
		}
		case "user/getBoxDosage":
			if (!admin) return reply(203, box.dosage);
			return reply(box.dosage != null ? 200 : 202, box.dosage);
		case "user/setBoxDosage": {
			if (!admin) return reply(301, null);
			if (p.get("grid_num") == null) return reply(401, null);
			Dosage dosage = new Dosage();
			dosage.time1 = p.get("time1");
			dosage.time2 = p.get("time2");
			dosage.time3 = p.get("time3");
			dosage.time4 = p.get("time4");
			dosage.grid_num = p.get("grid_num");
			dosage.mode = p.get("mode");
			box.dosage = dosage;
			return reply(200, null);
		}
		case "user/searchBoxOperateForDate":
		case "user/searchBoxOperateForMonthEx": {
			if (p.get("date") == null) return reply(401, null);
			int[] wanted = yearMonthDay(p.get("date"));
			int parts = path.endsWith("Date") ? 3 : 2;
			List<Note> notes = new ArrayList<>();
			for (Note note : box.notes) {
				int[] day = yearMonthDay(note.date);
				if (day[0] == wanted[0] && day[1] == wanted[1] && (parts == 2 || day[2] == wanted[2])) notes.add(note);
			}
			return reply(200, notes);
		}
		}
		return null;
	}

	private Object[] getVerifyCode(String mobile) {
		if (mobile == null) return reply(201, null);
		Code old = mCodes.get(mobile);
		int count = old != null && System.currentTimeMillis() - old.time < CODE_LIFE ? old.count + 1 : 1;
		if (count > CODE_TIMES) return reply(204, null);
		mCodes.put(mobile, newCode(mobile, count));
		return reply(200, null);
	}

	private Object[] register(String mobile, String password, String code) {
		if (mobile == null || password == null || code == null) return reply(201, null);
		if (mUsers.containsKey(mobile)) return reply(203, null);
		Object[] refused = checkCode(mCodes.get(mobile), code, 202, 202, 204);
		if (refused != null) return refused;
		mCodes.remove(mobile);
		User user = new User();
		user.password = password;
		mUsers.put(mobile, user);
		return reply(200, null);
	}

	private Object[] login(String mobile, String password, String channelId) {
		if (mobile == null || (password == null && channelId == null)) return reply(201, null);
		User user = mUsers.get(mobile);
		if (user == null || !(password != null ? password.equals(user.password) : channelId.equals(user.channelId))) {
			return reply(202, null);
		}
		user.channelId = channelId;
		String token = new BigInteger(128, mRandom).toString(16);
		mTokens.put(token, mobile);
		int count = 0;
		for (Box box : mBoxes.values()) {
			if (find(box, mobile) != null) count++;
		}
		return reply(200, map("token", token, "boxcount", String.valueOf(count)));
	}

	private Object[] addBox(Box box, String mobile, String owner, String name, String code) {
		if (box == null || mobile == null || !mUsers.containsKey(mobile)) return reply(code == null ? 201 : 202, null);
		if (code == null) {
			if (owner == null) return reply(201, null);
			if (adminOf(box) != null) return reply(202, null);
			box.owner = GSON.fromJson(owner, Owner.class);
			bind(box, mobile, "1", null, name);
			return reply(200, null);
		}
		if (find(box, mobile) != null) return reply(202, null);
		String key = box.IMEI + " " + mobile;
		Object[] refused = checkCode(mJoinCodes.get(key), code, 203, 204, 205);
		if (refused != null) return refused;
		mJoinCodes.remove(key);
		bind(box, mobile, "0", null, name);
		return reply(200, null);
	}

	private Map<String, Object> boxInfo(Box box, Binding mine) {
		Dosage dosage = box.dosage;
		return map("IMEI_id", box.IMEI, "name", mine.boxName, "owner", box.owner,
				"time1", dosage != null ? dosage.time1 : box.time1, "time2", dosage != null ? dosage.time2 : box.time2,
				"time3", dosage != null ? dosage.time3 : box.time3, "time4", dosage != null ? dosage.time4 : box.time4,
				"grid_num", dosage != null ? dosage.grid_num : box.grid_num, "grid_real_cur", box.grid_real_cur,
				"battery", box.battery, "motor", box.motor, "version", box.version);
	}

	private static Binding find(Box box, String phone) {
		for (Binding binding : box.bindings) {
			if (binding.phone.equals(phone)) return binding;
		}
		return null;
	}

	private static Binding adminOf(Box box) {
		for (Binding binding : box.bindings) {
			if ("1".equals(binding.admin)) return binding;
		}
		return null;
	}

	private static void bind(Box box, String phone, String admin, String name, String boxName) {
		Binding binding = new Binding();
		binding.phone = phone;
		binding.admin = admin;
		binding.name = name;
		binding.boxName = boxName;
		box.bindings.add(binding);
	}

	/** Removes a membership; an admin who leaves hands over to the next member, or the box becomes free. */
	private static void unbind(Box box, Binding binding) {
		box.bindings.remove(binding);
		if (!"1".equals(binding.admin)) return;
		if (box.bindings.isEmpty()) {
			box.owner = null;
			box.dosage = null;
		} else {
			box.bindings.get(0).admin = "1";
		}
	}

	private Code newCode(String phone, int count) {
		Code code = new Code();
		code.code = String.format("%06d", mRandom.nextInt(1000000));
		code.time = System.currentTimeMillis();
		code.count = count;
		mLastCodes.put(phone, code.code);
		System.out.println("verification code for " + phone + ": " + code.code);
		return code;
	}

	private static Object[] checkCode(Code code, String given, int none, int wrong, int expired) {
		if (code == null) return reply(none, null);
		if (!code.code.equals(given)) return reply(wrong, null);
		if (System.currentTimeMillis() - code.time >= CODE_LIFE) return reply(expired, null);
		return null;
	}

	private String savePortrait(String base64) {
		String path = new BigInteger(48, mRandom).toString(16) + ".png";
		mPortraits.put(path, Base64.getMimeDecoder().decode(base64));
		return path;
	}

	/** Reads "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" (leading zeros optional) as year, month, day. */
	private static int[] yearMonthDay(String date) {
		String[] parts = date.split("[- ]");
		return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]) };
	}

	/** Form or query fields; a bare name (a null value) or an empty value counts as absent. */
	private static Map<String, String> form(String text) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : text.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0 && equals < pair.length() - 1) {
				fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static Object[] reply(int status, Object response) {
		return new Object[] { status, response };
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
