/*
 * Walks the message list reached from Settings. Three unread messages arrive for the signed-in
 * box, and the Settings badge counts them. The list shows them newest first, opening one shows it
 * in a dialog and marks it read, and the badge drops after Settings resumes. A long press starts
 * selection, and the ticked rows are deleted from the list and from MessageDB.
 */
package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.db.ChatMessage;
import com.garbevan.box.db.MessageDB;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class MessagesActivityTest extends BoxTestCase {

	@Test
	public void settingsMessagesAreReadAndDeleted() throws Exception {
		String phone = "13800080021";
		signIn(phone, BOX1);
		for (int day = 1; day <= 3; day++) {
			// The messages are dated days 1 to 3, so their order in the list can be checked by
			// content.
			TapcApp.getInstance().arriveMessage(new ChatMessage(0, BOX1, "2024-05-0" + day + " 08:00:00", "消息" + day, false));
		}
		MainActivity main = openSettings();
		// The badge is found as the second child of the messages row's parent, so this depends on
		// that layout order.
		TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.messages).getParent()).getChildAt(1);
		assertEquals("3", badge.getText().toString());

		MessagesActivity messages = openFrom(main, R.id.messages, MessagesActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.messages_listview);
		// Newest first: message 3 is row 0 and message 1 is the last row, row 2.
		assertEquals("消息3", text(row(list, 0), R.id.msg_content));
		assertEquals("消息1", text(row(list, 2), R.id.msg_content));

		// Opening the newest marks it read; back in Settings the badge counts one less.
		row(list, 0).findViewById(R.id.item).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("2024-05-03 08:00:00", text(dialog, R.id.title));
		assertEquals("消息3", text(dialog, R.id.content));
		ShadowDialog.getLatestDialog().dismiss();
		// Settings only recounts on resume, so the badge is checked after pausing and resuming it
		// through Instrumentation.
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		idle();
		assertEquals("2", badge.getText().toString());

		// Long-press enters selection; the two older ones are ticked and deleted.
		row(list, 0).findViewById(R.id.item).performLongClick();
		row(list, 1).findViewById(R.id.check).performClick();
		row(list, 2).findViewById(R.id.check).performClick();
		messages.findViewById(R.id.delete_btn).performClick();
		confirm();
		row(list, 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("消息3", text(row(list, 0), R.id.msg_content));
		// The database keeps only the unticked message, and it is still marked read, so deleting
		// the others did not reset its state.
		List<ChatMessage> stored = new MessageDB(TapcApp.getInstance()).findAll(phone);
		assertEquals(1, stored.size());
		assertEquals("消息3", stored.get(0).getMessage());
		assertEquals(true, stored.get(0).isReaded());
	}
}
