/*
 * Serves three separate jobs through static methods: the login and push data in one private
 * preferences file, comparisons between dose times of day, and conversions of JSON text and QR
 * content. Every time helper parses with StringToDate, which places each time of day on the same
 * epoch day, so their getTime values subtract directly. The setters write with commit, so a get
 * right after a set already sees the new value.
 */
package com.garbevan.box.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.garbevan.box.Config;
import com.garbevan.box.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Static helpers: the stored login data (one preferences file, keys Config.SHAREDPREFERENCES_*),
 * dose times, JSON maps and the QR image.
 * Times of day are "HH:mm:ss" from the server and "HH:mm" in the dose list; operate notes carry
 * "yyyy-MM-dd HH:mm:ss".
 */
public class Utils {

	private static final long MINUTES_30 = 30 * 60 * 1000L;
	private static final long HOURS_2 = 2 * 60 * 60 * 1000L;
	private static final long HOURS_24 = 24 * 60 * 60 * 1000L;

	/**
	 * Every getter and setter goes through this one file, named Config.USER. Each clear method
	 * removes only its own key and leaves the others.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Config.USER, Context.MODE_PRIVATE);
	}

	public static String getToken(Context context) {
		return getPreferences(context).getString(Config.SHAREDPREFERENCES_TOKEN, null);
	}

	public static void setToken(Context context, String token) {
		// commit writes synchronously before it returns, unlike apply.
		getPreferences(context).edit().putString(Config.SHAREDPREFERENCES_TOKEN, token).commit();
	}

	public static void clearTokenData(Context context) {
		getPreferences(context).edit().remove(Config.SHAREDPREFERENCES_TOKEN).commit();
	}

	/**
	 * The login phone number.
	 */
	public static String getUserName(Context context) {
		return getPreferences(context).getString(Config.SHAREDPREFERENCES_USERNAME, null);
	}

	public static void setUserName(Context context, String userName) {
		getPreferences(context).edit().putString(Config.SHAREDPREFERENCES_USERNAME, userName).commit();
	}

	public static void clearUserNameData(Context context) {
		getPreferences(context).edit().remove(Config.SHAREDPREFERENCES_USERNAME).commit();
	}

	public static String getPwd(Context context) {
		return getPreferences(context).getString(Config.SHAREDPREFERENCES_PWD, null);
	}

	public static void setPwd(Context context, String pwd) {
		getPreferences(context).edit().putString(Config.SHAREDPREFERENCES_PWD, pwd).commit();
	}

	public static void clearPwdData(Context context) {
		getPreferences(context).edit().remove(Config.SHAREDPREFERENCES_PWD).commit();
	}

	/**
	 * The push channel id, null until one was stored under Config.SHAREDPREFERENCES_CHANNELID.
	 */
	public static String getCHANNELID(Context context) {
		return getPreferences(context).getString(Config.SHAREDPREFERENCES_CHANNELID, null);
	}

	public static void setCHANNELID(Context context, String channelId) {
		getPreferences(context).edit().putString(Config.SHAREDPREFERENCES_CHANNELID, channelId).commit();
	}

	/**
	 * True when the text holds only blank characters, for example "   ".
	 */
	public static boolean AllBlank(String text) {
		// An empty string gives the loop nothing to check, so it counts as blank and the method
		// returns true.
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isWhitespace(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Parses a time of day. "HH:mm" reads both "08:30" and "08:30:00"; the seconds are dropped.
	 */
	public static Date StringToDate(String time) {
		try {
			// The result lies on 1970-01-01 in the default time zone, so two results compare by
			// time of day only. Parsing stops after "HH:mm", so any trailing ":ss" is ignored.
			return new SimpleDateFormat("HH:mm").parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Formats a time of day the way the server keeps it, "HH:mm:ss"; null gives null.
	 */
	public static String DateToString(Date date) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat("HH:mm:ss").format(date);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" of an operate note to its time of day "HH:mm:ss", the form of
	 * BoxInfo's dose times.
	 */
	public static String FormatOperatenoteTime(String date) {
		return formatNoteDate(date, "HH:mm:ss");
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" of an operate note to "yyyy-MM-dd HH:mm"; the first 10 characters are
	 * the day.
	 */
	public static String FormatDosageTimeEx(String date) {
		return formatNoteDate(date, "yyyy-MM-dd HH:mm");
	}

	private static String formatNoteDate(String date, String pattern) {
		try {
			// The note must match "yyyy-MM-dd HH:mm:ss" exactly. The output pattern then drops the
			// date or the seconds.
			Date noteDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
			return new SimpleDateFormat(pattern).format(noteDate);
		} catch (ParseException e) {
			e.printStackTrace();
			// Text that does not parse comes back unchanged, so the caller always receives a
			// string.
			return date;
		}
	}

	private static long now() {
		// Formatting now as "HH:mm" and parsing it back moves the current time onto the same day
		// as StringToDate results and drops the seconds, so 08:47:59 becomes 08:47.
		return StringToDate(new SimpleDateFormat("HH:mm").format(new Date())).getTime();
	}

	/**
	 * True when the time of day now is later than 30 minutes before the dose time.
	 */
	public static boolean Time_GT_30min(String time) {
		// For a 09:00 dose, 08:31 gives true because 08:31 > 08:30, while at exactly 08:30 the
		// strict comparison gives false.
		return now() > StringToDate(time).getTime() - MINUTES_30;
	}

	/**
	 * True when the time of day now is earlier than 30 minutes after the dose time. Together with
	 * Time_GT_30min: the dose is due now.
	 */
	public static boolean Time_LT_30min(String time) {
		// For a 09:00 dose the result stays true through 09:29 and turns false at 09:30.
		return now() < StringToDate(time).getTime() + MINUTES_30;
	}

	/**
	 * True when time1 is more than 30 minutes later than time2.
	 */
	public static boolean Time1_GT_Time2_30min(String time1, String time2) {
		// For example, 10:31 against 10:00 gives true, but 10:30 gives false because the gap must
		// exceed 30 minutes.
		return StringToDate(time1).getTime() > StringToDate(time2).getTime() + MINUTES_30;
	}

	/**
	 * True when time2 is at least 2 hours later than time1 on the same day.
	 */
	public static boolean Time1_LT_Time2_2H(String time1, String time2) {
		// 08:00 and 10:00 differ by exactly 2 hours, which gives true. A time2 earlier than time1
		// gives a negative difference and false.
		return StringToDate(time2).getTime() - StringToDate(time1).getTime() >= HOURS_2;
	}

	/**
	 * True when the first dose of the next day (time1) comes at least 2 hours after time2.
	 */
	public static boolean Time1_Time2(String time1, String time2) {
		// Adding 24 hours moves time1 onto the next day. With time1 06:00 and time2 22:00 the gap
		// is 30h − 22h = 8h, so the result is true.
		return StringToDate(time1).getTime() + HOURS_24 - StringToDate(time2).getTime() >= HOURS_2;
	}

	/**
	 * The record text of an operate code: 1 taken, 2 taken late, 11 missed.
	 */
	public static String getRecord(Context context, Integer operate) {
		// operate must not be null, because the switch unboxes it. Any code other than 1, 2 or 11
		// gives null.
		switch (operate) {
		case 1:
			return context.getString(R.string.dosage_taked_record);
		case 2:
			return context.getString(R.string.dosage_remedy_record);
		case 11:
			return context.getString(R.string.dosage_missed_record);
		default:
			return null;
		}
	}

	/**
	 * JSON object text to a map, for example {"139…":"Dad"}.
	 */
	public static Map<String, Object> toHashMap(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Each value keeps the type org.json read it as (String, Integer, a nested JSONObject
			// and so on), so callers must cast. Text that is not a JSON object leaves the map
			// empty instead of throwing.
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, jsonObject.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	public static String toJSONString(Map map) {
		// The map's entries become the object's members, the reverse of toHashMap.
		return new JSONObject(map).toString();
	}

	/**
	 * Draws content as a QR code of width x height pixels, margin pixels of white on each side,
	 * into imageView. Does nothing while the view has no size yet.
	 */
	public static void createImage(Context context, ImageView imageView, String content, int width,
			int height, int margin) {
		// With width 200 and margin 10 the code is 180 pixels wide. A view not yet laid out
		// reports 0 and returns here.
		if (width - 2 * margin <= 0 || height - 2 * margin <= 0) {
			return;
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// ZXing's own quiet zone is switched off, so the margin argument alone decides the white
		// border.
		hints.put(EncodeHintType.MARGIN, 0);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
					width - 2 * margin, height - 2 * margin, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int matrixX = x - margin;
					int matrixY = y - margin;
					// Every pixel outside the matrix stays white. That covers the margin, and also
					// any area left when the matrix comes out smaller than requested.
					boolean black = matrixX >= 0 && matrixY >= 0 && matrixX < matrix.getWidth()
							&& matrixY < matrix.getHeight() && matrix.get(matrixX, matrixY);
					// Pixels are stored row by row, at index y * width + x.
					pixels[y * width + x] = black ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
			imageView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			// When encoding fails, the view keeps its previous image.
			e.printStackTrace();
		}
	}
}
