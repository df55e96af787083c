package com.garbevan.box.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.widget.Toast;

import com.garbevan.box.TapcApp;

public class AlarmReceiver extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// On API 19+ the same broadcast is booked again 30 s (1000*30 ms) ahead, so the alarm
		// repeats while it keeps firing. The zero window asks for exact delivery.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			Intent intentAlarm = new Intent("ELITOR_CLOCK");
        	PendingIntent sender = PendingIntent.getBroadcast(context.getApplicationContext(), 0 , intentAlarm, 0);
        	AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        	am.setWindow(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+1000*30,0, sender);
		}
		Toast.makeText(context, "你忘记吃药了哦！", Toast.LENGTH_SHORT).show();
		MediaPlayer mp = MediaPlayer.create(TapcApp.getInstance(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		// No player without an alarm sound that opens; the toast is the reminder then.
		if (mp == null) {
			return;
		}
		mp.start();
		// Releases the player once the ringtone ends, since nothing else holds it.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();

			}
		});
	}

}
