/*
 * Collects a name and phone number, either typed in or picked from the device contacts, and
 * returns them to the caller. The caller passes an IMPORT_BUNDLE extra. Its IMPORT value picks
 * ADD_MEMBER or SELECT_USER mode, and its TITLE value becomes the screen title. SELECT_USER mode
 * allows an empty phone and uses its own hint and exit warning. On confirm, the launch intent is
 * sent back with RESULT_OK and a "member" bundle holding "name" and "phone". Cancel and the back
 * key both ask for confirmation and then finish with no result set.
 */
package com.garbevan.box.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.adapter.PhoneChoiceAdapter;
import com.garbevan.box.utils.SysUtils;
import com.garbevan.box.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ImportContactsActivity extends Activity {

	public static final String ADD_MEMBER = "ADD_MEMBER";
	public static final String SELECT_USER = "SELECT_USER";

	@ViewInject(R.id.editName)
	private EditText mEditName;
	@ViewInject(R.id.editPhone)
	private EditText mEditPhone;
	@ViewInject(R.id.title)
	private TextView mTitle;
	/**
	 * Read in onCreate. The launch bundle and its IMPORT string must be present, because the mode
	 * is compared with compareTo in several places.
	 */
	private String mType = ADD_MEMBER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_contacts);
		ViewUtils.inject(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		Bundle bundle = getIntent().getBundleExtra("IMPORT_BUNDLE");
		mType = bundle.getString("IMPORT");
		mTitle.setText(bundle.getString("TITLE"));
		if (mType.compareTo(SELECT_USER) == 0) {
			mEditPhone.setHint(R.string.nophone);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers with the app-wide activity stack while shown. onDestroy removes it again.
		TapcApp.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TapcApp.getInstance().popActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			final Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			if (cursor.getCount() == 0) {
				Toast.makeText(this, getString(R.string.no_right_phonebook), Toast.LENGTH_LONG).show();
			} else {
				final String username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
				final List<String> listPhone = new ArrayList<String>();
				listPhone.clear();
				// Each number has dashes and spaces removed, and only its last 11 characters are
				// kept. For example, "+00 123-4567-8901" becomes "+0012345678901", which has 14
				// characters and is cut to "12345678901".
				while (phone.moveToNext()) {
					String userphone = phone
							.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					if (userphone != null) {
						Log.e("Phone.NUMBER", " " + userphone);
						userphone = userphone.replaceAll("-", "");
						userphone = userphone.replaceAll(" ", "");
						int bit = userphone.length();
						if (bit > 11) {
							userphone = userphone.substring(bit - 11, bit);
						}
						listPhone.add(userphone);
						Log.e("Phone", " " + userphone);
					}
				}
				phone.close();

				// With several numbers, the user chooses one from a dialog. The name is filled in
				// only after that choice, so dismissing the dialog leaves both fields unchanged.
				if (listPhone.size() > 1) {
					View view = LayoutInflater.from(this).inflate(R.layout.phone_choice_popwindow, null);
					final Dialog dialog = new Dialog(this, R.style.CommonDialog);
					dialog.show();
					dialog.getWindow().setContentView(view);
					ListView listView = (ListView) view.findViewById(R.id.listView);
					TextView title = (TextView) view.findViewById(R.id.title);
					title.setText(String.format(getString(R.string.add_choice_phone), username));
					PhoneChoiceAdapter phoneChoiceAdapter = new PhoneChoiceAdapter(this, listPhone);
					listView.setAdapter(phoneChoiceAdapter);
					listView.setSelected(true);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (dialog != null)
								dialog.dismiss();
							if (mEditName != null) {
								mEditName.setText(username);
								Editable etext = mEditName.getText();
								if (etext instanceof Spannable) {
									Spannable spanText = (Spannable) etext;
									// Puts the cursor at the end of the filled text.
									Selection.setSelection(spanText, etext.length());
								}
							}
							if (mEditPhone != null) {
								mEditPhone.setText(listPhone.get(position));
								Editable etext = mEditPhone.getText();
								if (etext instanceof Spannable) {
									Spannable spanText = (Spannable) etext;
									Selection.setSelection(spanText, etext.length());
								}
							}
						}
					});
				} else {
					// With one number, or with none, the fields are filled directly and the name
					// is still set.
					if (mEditName != null) {
						mEditName.setText(username);
						Editable etext = mEditName.getText();
						if (etext instanceof Spannable) {
							Spannable spanText = (Spannable) etext;
							Selection.setSelection(spanText, etext.length());
						}
					}
					// A contact may have no phone number at all
					if (mEditPhone != null && !listPhone.isEmpty()) {
						mEditPhone.setText(listPhone.get(0));
						Editable etext = mEditPhone.getText();
						if (etext instanceof Spannable) {
							Spannable spanText = (Spannable) etext;
							Selection.setSelection(spanText, etext.length());
						}
					}
				}
			}
		}
	}

	@OnClick(R.id.cancel)
	protected void cancelOnclick(View v) {
		View view = LayoutInflater.from(this).inflate(R.layout.warn_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.CommonDialog);
		dialog.show();
		dialog.getWindow().setContentView(view);

		if (mType.compareTo(ADD_MEMBER) == 0) {
			TextView textView = (TextView) dialog.getWindow().findViewById(R.id.content);
			textView.setText(R.string.add_exit_warn);
		}
		if (mType.compareTo(SELECT_USER) == 0) {
			TextView textView = (TextView) dialog.getWindow().findViewById(R.id.content);
			textView.setText(R.string.select_exit_warn);
		}
		dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ImportContactsActivity.this.finish();
			}
		});
	}

	@OnClick(R.id.phonebook)
	protected void phonebookOnclick(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 0);
	}

	@OnClick(R.id.ok)
	protected void okOnclick(View v) {
		if (TextUtils.isEmpty(mEditName.getText().toString()) || Utils.AllBlank(mEditName.getText().toString())) {
			Toast.makeText(this, getString(R.string.name_empty), Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(mEditPhone.getText().toString())) {
			if (mType.compareTo(ADD_MEMBER) == 0) {
				Toast.makeText(this, getString(R.string.phone_empty), Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (!SysUtils.isMobileNumber(mEditPhone.getText().toString())) {
			Toast.makeText(this, getString(R.string.phone_valid), Toast.LENGTH_SHORT).show();
			return;
		}

		// Reuses the launch intent for the result, so its original extras are returned along with
		// "member".
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("name", mEditName.getText().toString());
		bundle.putString("phone", mEditPhone.getText().toString());
		intent.putExtra("member", bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle;
		// Only the key-down of back is taken over, so the activity is not closed at once and the
		// cancel dialog shows instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_DOWN == event.getAction()) {
			cancelOnclick(null);
			handle = true;
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}
}
