/*
 * Turns a box's push message into a stored chat message, an optional alarm and a UI action. onBind
 * keeps the channel id in preferences through Utils.setCHANNELID. onMessage parses the JSON,
 * passes a ChatMessage to TapcApp, arms the alarm for a missed or timed-out dose, and then takes
 * one of two paths. If TapcApp holds no load listener it starts MainActivity; otherwise it tells
 * the listener which box changed.
 */
package com.garbevan.box.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.garbevan.box.Config;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.activity.MainActivity;
import com.garbevan.box.db.ChatMessage;
import com.garbevan.box.listener.UpdateListener;
import com.garbevan.box.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives the push service's bind result and the boxes' messages. A message is the JSON text
 * {"imei":"860000000000001","msg":3}: the IMEI of the box and one of the Config.MSG_* codes.
 */
public class PushReceiver extends PushMessageReceiver {

	/**
	 * The message text of each code, by code: Config.MSG_DOSAGE_TAKED (1) to MSG_DOSAGE_TIMEOUT (11).
	 */
	private static final int[] TEXTS = { 0, R.string.msg_dosage_taked, R.string.msg_dosage_missed,
			R.string.msg_motor_err, R.string.msg_config_reset, R.string.msg_config_set, R.string.msg_battery_low,
			R.string.msg_dosage_empty, R.string.msg_motor_normal, R.string.msg_gprs_err,
			R.string.msg_config_requsetset, R.string.msg_dosage_timeout };

	/**
	 * Stores the channel id that login and logout send, so the server can push to this install.
	 */
	@Override
	public void onBind(Context context, String channelId) {
		Utils.setCHANNELID(context, channelId);
	}

	/**
	 * Files the message under the signed-in user. While MainActivity lives it shows the box; otherwise
	 * MainActivity starts with the "start" bundle {msg, imei}. A missed dose also arms the "ELITOR_CLOCK"
	 * alarm, which rings until MainActivity resumes.
	 */
	@Override
	public void onMessage(Context context, String message) {
		String imei;
		int msg;
		// Text that is not JSON, or that lacks either key, is dropped after the stack trace is
		// printed, so nothing is stored, alarmed or shown.
		try {
			JSONObject json = new JSONObject(message);
			imei = json.getString("imei");
			msg = json.getInt("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// The code indexes TEXTS directly, so code 2 reads TEXTS[2], R.string.msg_dosage_missed.
		// The timestamp is this device's receive time, not the box's.
		TapcApp.getInstance().arriveMessage(new ChatMessage(0, imei,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), context.getString(TEXTS[msg]), false));
		if (msg == Config.MSG_DOSAGE_MISSED || msg == Config.MSG_DOSAGE_TIMEOUT) {
			// The same PendingIntent as MainActivity.onResume cancels.
			PendingIntent sender = PendingIntent.getBroadcast(context.getApplicationContext(), 0,
					new Intent("ELITOR_CLOCK"), 0);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// A trigger time of now makes the alarm fire at once, and RTC_WAKEUP wakes a sleeping
			// device for it.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), sender);
		}
		// The listener alone picks the path: null starts the screen, while any other value
		// receives exactly one of motor, message or reFresh for this IMEI.
		UpdateListener listener = TapcApp.getInstance().getLoadListener();
		if (listener == null) {
			Bundle bundle = new Bundle();
			// The code travels as a string, so the reading screen has to parse it back to a
			// number.
			bundle.putString("msg", String.valueOf(msg));
			bundle.putString("imei", imei);
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("start", bundle);
			// A receiver's context is not an activity, and starting an activity from such a
			// context needs FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (msg == Config.MSG_MOTOR_ERR) {
			// HomeFragment.motorLoad reads 2 as a motor fault and 3 as recovered.
			listener.motor(2, imei);
		} else if (msg == Config.MSG_MOTOR_NORMAL) {
			listener.motor(3, imei);
		} else if (msg == Config.MSG_CONFIG_RESET || msg == Config.MSG_CONFIG_SET || msg == Config.MSG_BATTERY_LOW) {
			// The codes for which MainActivity opens the messages through the Settings tab.
			listener.message(imei);
		} else {
			// All remaining codes, such as a dose taken or missed, only refresh that box's view.
			listener.reFresh(imei);
		}
	}
}
