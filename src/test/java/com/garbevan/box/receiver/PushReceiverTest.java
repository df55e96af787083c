/*
 * Sends box messages through the base class push helper and checks how the app reacts. With the
 * main screen live, messages are stored in MessageDB, motor errors toggle an indicator, a missed
 * dose switches box and schedules an alarm, and a low battery opens Settings and then Messages.
 * With no main screen, a message starts one as a new task, carrying the message and box in a
 * "start" bundle that a later reload does not replay. The dose-timeout alarm shows a toast, plays
 * the alarm sound when it can and books itself again 30 seconds later until MainActivity resumes.
 */
package com.garbevan.box.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.Config;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.activity.HomeFragment;
import com.garbevan.box.activity.MainActivity;
import com.garbevan.box.activity.MessagesActivity;
import com.garbevan.box.activity.SettingFragment;
import com.garbevan.box.db.ChatMessage;
import com.garbevan.box.db.MessageDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class PushReceiverTest extends BoxTestCase {

	/**
	 * Shadow of the application's AlarmManager, used to inspect and fire scheduled alarms.
	 */
	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) TapcApp.getInstance().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void messagesReachTheLiveMainScreen() throws Exception {
		String phone = "13800080011";
		signIn(phone, BOX1, BOX2);
		MainActivity main = openMain();
		View motor = main.findViewById(R.id.motor_error);

		// The message is stored for the account under BOX1's id, and the motor error indicator
		// becomes visible.
		push(BOX1, Config.MSG_MOTOR_ERR);
		List<ChatMessage> messages = new MessageDB(TapcApp.getInstance()).findAll(phone);
		assertEquals(main.getString(R.string.msg_motor_err), messages.get(0).getMessage());
		assertEquals(BOX1, messages.get(0).getUserId());
		assertEquals(View.VISIBLE, motor.getVisibility());
		push(BOX1, Config.MSG_MOTOR_NORMAL);
		assertEquals(View.INVISIBLE, motor.getVisibility());

		// A missed dose on the other box shows that box and arms the alarm MainActivity cancels.
		push(BOX2, Config.MSG_DOSAGE_MISSED);
		waitFor(() -> BOX2.equals(main.mBoxInfo.getIMEI_id()));
		// Robolectric compares pending intents by their contents, so this proves the next alarm is
		// the ELITOR_CLOCK broadcast with request code 0.
		assertEquals(PendingIntent.getBroadcast(TapcApp.getInstance(), 0, new Intent("ELITOR_CLOCK"), 0),
				alarms().peekNextScheduledAlarm().operation);

		push(BOX1, Config.MSG_BATTERY_LOW);
		// A low battery switches to the Settings tab and then opens the message list.
		assertTrue(content(main) instanceof SettingFragment);
		assertEquals(MessagesActivity.class.getName(), waitForStart(main).getComponent().getClassName());
		// All four pushes were stored, one each.
		assertEquals(4, new MessageDB(TapcApp.getInstance()).findAll(phone).size());
	}

	@Test
	public void messageWithoutMainScreenOpensItOnce() throws Exception {
		signIn("13800080012", BOX1, BOX2);
		// A main screen closed earlier in the same process lets the message start a new one.
		ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> content(closed.get()) instanceof HomeFragment);
		closed.pause().stop().destroy();
		push(BOX2, Config.MSG_CONFIG_SET);
		// The start comes from the application context, so it must carry FLAG_ACTIVITY_NEW_TASK.
		Intent start = shadowOf(TapcApp.getInstance()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Bundle bundle = start.getBundleExtra("start");
		// The bundle carries the pushed message code as text and the box it came from.
		assertEquals("5", bundle.getString("msg"));
		assertEquals(BOX2, bundle.getString("imei"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		waitFor(() -> content(main) instanceof SettingFragment);
		assertEquals(BOX2, main.mBoxInfo.getIMEI_id());
		assertEquals(MessagesActivity.class.getName(), waitForStart(main).getComponent().getClassName());
		// A later reload (after adding or unbinding a box) shows Home, not the pushed message again.
		TapcApp.getInstance().getLoadListener().reLoad();
		waitFor(() -> content(main) instanceof HomeFragment);
	}

	@Test
	public void missedDoseAlarmRingsEvery30SecondsUntilMainResumes() throws Exception {
		signIn("13800080013", BOX1);
		// A dose timeout schedules the first reminder alarm.
		push(BOX1, Config.MSG_DOSAGE_TIMEOUT);
		// With no alarm sound to play, the reminder still shows and is booked again.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();
		assertEquals("你忘记吃药了哦！", ShadowToast.getTextOfLatestToast());

		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// Registers the default alarm ringtone as 1000 ms of media, so the player created on this
		// firing can start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TapcApp.getInstance(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The next trigger must fall between before + 30000 and now + 30000 ms, since it was
		// booked while the alarm was firing.
		long before = System.currentTimeMillis();
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		long next = alarms().peekNextScheduledAlarm().triggerAtTime;
		assertTrue(next >= before + 30000 && next <= System.currentTimeMillis() + 30000);

		// Resuming MainActivity cancels the pending reminder.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(alarms().peekNextScheduledAlarm());
	}
}
