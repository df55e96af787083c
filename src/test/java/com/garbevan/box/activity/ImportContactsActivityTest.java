/*
 * Tests the form that adds a member by name and phone, filled in from the phonebook. A Phonebook
 * content provider is registered under the contacts authority before each activity is built. pick
 * answers the ACTION_PICK intent with a contact URI, and the activity then queries the provider
 * for the name and numbers, asking the user to choose when there are several. Pressing OK returns
 * the result in a member bundle.
 */
package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.HostProvider;
import com.garbevan.box.R;
import com.garbevan.box.adapter.PhoneChoiceAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ImportContactsActivityTest extends BoxTestCase {

	/** The phonebook: contact 7 "张三" with two numbers, contact 8 "李四" with one, no other contact. */
	public static class Phonebook extends HostProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The picked contact URI is queried first: its path starts with /contacts/ and its
			// last segment is the ID; any ID but 7 or 8 gets an empty cursor, which the activity
			// reports as no_right_phonebook.
			if (uri.getPath().startsWith("/contacts/")) {
				MatrixCursor contacts = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
				String id = uri.getLastPathSegment();
				if (id.equals("7") || id.equals("8")) {
					contacts.addRow(new Object[] { id, id.equals("7") ? "张三" : "李四" });
				}
				return contacts;
			}
			// Other queries ask for phone numbers, matched on the exact selection string; the
			// dashes, spaces and +86 prefixes are stripped by the activity, so 138-0008-0004
			// becomes 13800080004 and +86 139 0008 0005 becomes 13900080005.
			MatrixCursor phones = new MatrixCursor(new String[] { Phone.NUMBER });
			if ((Phone.CONTACT_ID + " = 7").equals(selection)) {
				phones.addRow(new Object[] { "138-0008-0004" });
				phones.addRow(new Object[] { "+86 139 0008 0005" });
			} else if ((Phone.CONTACT_ID + " = 8").equals(selection)) {
				phones.addRow(new Object[] { "+8613800080006" });
			}
			return phones;
		}
	}

	private static ImportContactsActivity open(String type) {
		// Registered before the activity is built so that all its contact queries reach Phonebook;
		// the IMPORT type and TITLE go in IMPORT_BUNDLE.
		Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
		Bundle bundle = new Bundle();
		bundle.putString("IMPORT", type);
		bundle.putString("TITLE", "添加");
		return Robolectric.buildActivity(ImportContactsActivity.class, new Intent().putExtra("IMPORT_BUNDLE", bundle)).setup().get();
	}

	/** Taps the phonebook and answers with the contact the user picks there. */
	private static void pick(ImportContactsActivity activity, int contactId) throws Exception {
		activity.findViewById(R.id.phonebook).performClick();
		Intent pick = waitForStart(activity);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId))));
		idle();
	}

	@Test
	public void pickedContactWithSeveralNumbersFillsTheChosenOne() throws Exception {
		ImportContactsActivity activity = open(ImportContactsActivity.ADD_MEMBER);
		pick(activity, 7);
		View choice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(String.format(activity.getString(R.string.add_choice_phone), "张三"), text(choice, R.id.title));
		ListView list = (ListView) choice.findViewById(R.id.listView);
		assertEquals(Arrays.asList("13800080004", "13900080005"),
				Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
		// Position 1 picks the second number, which closes the dialog and fills both fields.
		list.performItemClick(null, 1, 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("张三", text(activity, R.id.editName));
		assertEquals("13900080005", text(activity, R.id.editPhone));

		activity.findViewById(R.id.ok).performClick();
		// OK puts the name and phone into the result intent's member bundle and finishes the
		// activity.
		Bundle member = shadowOf(activity).getResultIntent().getBundleExtra("member");
		assertEquals("张三", member.getString("name"));
		assertEquals("13900080005", member.getString("phone"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void oneNumberFillsDirectlyAndAMissingContactIsReported() throws Exception {
		ImportContactsActivity activity = open(ImportContactsActivity.ADD_MEMBER);
		pick(activity, 8);
		assertEquals("李四", text(activity, R.id.editName));
		assertEquals("13800080006", text(activity, R.id.editPhone));
		// Contact 9 is unknown to Phonebook, so the contact cursor is empty and the activity shows
		// a toast.
		pick(activity, 9);
		assertEquals(activity.getString(R.string.no_right_phonebook), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recycledPhoneRowShowsItsOwnNumberAndCheck() {
		ImportContactsActivity activity = open(ImportContactsActivity.ADD_MEMBER);
		PhoneChoiceAdapter adapter = new PhoneChoiceAdapter(activity, Arrays.asList("13800080004", "13900080005"));
		FrameLayout parent = new FrameLayout(activity);
		View row = adapter.getView(0, null, parent);
		// Row 0's view is reused for row 1, which must show its own number with the check box
		// cleared, not carry over state from row 0.
		row = adapter.getView(1, row, parent);
		assertEquals("13900080005", text(row, R.id.phone));
		assertFalse(((CheckBox) row.findViewById(R.id.check)).isChecked());
	}
}
