/*
 * Tests the family members screen as its admin sees it: listing members, adding one through the
 * contacts form, deleting, transferring admin rights, renaming and changing the portrait.
 * openFamily sets up the admin, MOM and any extra members on the backend and opens the screen from
 * Settings. It stores the token and list view in fields the later helpers share. members and users
 * read the backend's member list back, so each UI action is checked against what the server
 * stored. Each test must call openFamily first, since mToken and mList are set only there.
 */
package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FamilyMembersActivityTest extends BoxTestCase {
	/**
	 * Phone numbers of the three accounts; ADMIN, MOM, SON is also the row order the list shows
	 * and the order members() reports.
	 */
	private static final String ADMIN = "13800080001";
	private static final String MOM = "13800080002";
	private static final String SON = "13800080003";

	private String mToken;
	private ListView mList;

	/** Signs in the admin of BOX1, with MOM and the others as members, and opens the family from Settings. */
	private FamilyMembersActivity openFamily(String... others) throws Exception {
		// The returned token is used for the admin-only addBoxForAdmin calls and for the later
		// member-list reads.
		mToken = addMember(MOM, "妈妈", ADMIN, BOX1);
		for (String other : others) {
			register(other, "abc123");
			call("user/addBoxForAdmin", "token", mToken, "IMEI_id", BOX1, "name", "儿子", "mobile_number", other);
		}
		MainActivity main = openSettings();
		waitFor(() -> SettingFragment.mAdmin);
		FamilyMembersActivity family = openFrom(main, R.id.family, FamilyMembersActivity.class);
		mList = family.findViewById(R.id.family_members_listview);
		// The expected count is the admin plus MOM plus the extra phones, e.g. 3 with one extra;
		// waiting for it means the adapter holds the server's full list before rows are read.
		waitFor(() -> mList.getAdapter() != null && mList.getAdapter().getCount() == 2 + others.length);
		return family;
	}

	/** The members of BOX1 on the stand-in, as phone:admin. */
	private String members() throws Exception {
		StringBuilder text = new StringBuilder();
		// Builds a space-separated string in the backend's order, each entry the phone, a colon
		// and the admin field (1 for the admin, 0 otherwise); trim drops the trailing space.
		for (JsonElement user : users()) {
			text.append(user.getAsJsonObject().get("user").getAsString()).append(':')
					.append(user.getAsJsonObject().get("admin").getAsString()).append(' ');
		}
		return text.toString().trim();
	}

	private JsonArray users() throws Exception {
		// Reads the response array of getUserList; members(), the rename checks and the portrait
		// wait all use it.
		return call("user/getUserList", "token", mToken, "IMEI_id", BOX1).getAsJsonArray("response");
	}

	@Test
	public void adminListsAddsAndDeletesMembers() throws Exception {
		FamilyMembersActivity family = openFamily();
		// Row 0 is the signed-in admin, with the profile background visible and the "me" label;
		// other rows keep that background invisible rather than gone.
		View me = row(mList, 0);
		assertEquals(View.VISIBLE, me.findViewById(R.id.profile_bg).getVisibility());
		assertEquals(family.getString(R.string.me), text(me, R.id.user_msg));
		assertEquals("妈妈", text(row(mList, 1), R.id.user_name));
		assertEquals(View.INVISIBLE, row(mList, 1).findViewById(R.id.profile_bg).getVisibility());

		// Add: the form refuses a phone that is no mobile number, then returns the typed member.
		register(SON, "abc123");
		family.findViewById(R.id.add_btn).performClick();
		Intent form = waitForStart(family);
		ImportContactsActivity contacts = Robolectric.buildActivity(ImportContactsActivity.class, form).setup().get();
		((EditText) contacts.findViewById(R.id.editName)).setText("儿子");
		((EditText) contacts.findViewById(R.id.editPhone)).setText("23800080003");
		contacts.findViewById(R.id.ok).performClick();
		assertEquals(family.getString(R.string.phone_valid), ShadowToast.getTextOfLatestToast());
		assertFalse(contacts.isFinishing());
		((EditText) contacts.findViewById(R.id.editPhone)).setText(SON);
		contacts.findViewById(R.id.ok).performClick();
		// The form's result is handed back by hand because each activity is built separately here;
		// the family screen then adds the member and reloads to three rows.
		shadowOf(family).receiveResult(form, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
		waitFor(() -> mList.getAdapter().getCount() == 3);
		assertEquals("儿子", text(row(mList, 2), R.id.user_name));
		assertEquals(ADMIN + ":1 " + MOM + ":0 " + SON + ":0", members());

		// Delete the son: long-press selects him.
		row(mList, 2).findViewById(R.id.item).performLongClick();
		family.findViewById(R.id.unbundling_btn).performClick();
		confirm();
		waitForToast(R.string.unsubscribe_admin_success);
		row(mList, 0);
		assertEquals(2, mList.getAdapter().getCount());
		assertEquals(ADMIN + ":1 " + MOM + ":0", members());
	}

	@Test
	public void transferGoesToTheMemberStillTicked() throws Exception {
		FamilyMembersActivity family = openFamily(SON);
		// Long-pressing MOM selects her, and ticking SON twice selects then clears him, so only
		// MOM remains for the confirmation text. After the transfer the former admin loses
		// SettingFragment.mAdmin, and the profile background moves from row 0 to row 1.
		row(mList, 1).findViewById(R.id.item).performLongClick();
		row(mList, 2).findViewById(R.id.check).performClick();
		row(mList, 2).findViewById(R.id.check).performClick();
		family.findViewById(R.id.transform_btn).performClick();
		assertEquals(String.format(family.getString(R.string.transform_selected), MOM),
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content));
		confirm();
		waitForToast(R.string.transform_admin_success);
		assertEquals(ADMIN + ":0 " + MOM + ":1 " + SON + ":0", members());
		assertFalse(SettingFragment.mAdmin);
		assertEquals(View.VISIBLE, row(mList, 1).findViewById(R.id.profile_bg).getVisibility());
		assertEquals(View.INVISIBLE, row(mList, 0).findViewById(R.id.profile_bg).getVisibility());
	}

	@Test
	public void renameAndPortraitDependOnWhoseRowItIs() throws Exception {
		FamilyMembersActivity family = openFamily();
		// My own row: modifyName renames me for everyone.
		rename(0, "爸爸");
		waitForToast(R.string.update_nickname_success);
		assertEquals("爸爸", text(row(mList, 0), R.id.user_name));
		// Another's row: the name is only mine for her (modifyUserBoxName), her own name stays.
		rename(1, "老妈");
		waitFor(() -> "老妈".equals(text(row(mList, 1), R.id.user_name)));
		// On the server row 0 carries the admin's new name and MOM keeps hers; the nickname the
		// admin gave her appears in his entry's relation field.
		JsonArray users = users();
		assertEquals("爸爸", users.get(0).getAsJsonObject().get("name").getAsString());
		assertEquals("妈妈", users.get(1).getAsJsonObject().get("name").getAsString());
		assertTrue(users.get(0).getAsJsonObject().get("relation").getAsString().contains("老妈"));

		// Portrait: refused on another's row; on mine album → crop → modifyUser.
		row(mList, 1).findViewById(R.id.user_portrait).performClick();
		assertEquals(family.getString(R.string.no_right_myself), ShadowToast.getTextOfLatestToast());
		row(mList, 0).findViewById(R.id.user_portrait).performClick();
		// The album choice starts a pick intent, and answering it with an image URI starts a crop
		// intent. The crop's bitmap is then uploaded, so the two started intents are answered in
		// this order. The test then waits until the server's portrait is no longer JSON null.
		popup().findViewById(R.id.phone_album_btn).performClick();
		Intent album = waitForStart(family);
		shadowOf(family).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = waitForStart(family);
		shadowOf(family).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		waitFor(() -> !users().get(0).getAsJsonObject().get("portrait").isJsonNull());
	}

	private void rename(int position, String name) {
		// Opens the row's edit popup, types the name and confirms; callers wait for the outcome
		// themselves.
		row(mList, position).findViewById(R.id.user_edit).performClick();
		((EditText) popup().findViewById(R.id.editName)).setText(name);
		popup().findViewById(R.id.ok_btn).performClick();
	}
}
