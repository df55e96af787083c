/*
 * Collects user feedback: six category buttons toggle their selected state and, in step, add or
 * remove their localized label in mMap. The send button combines the chosen labels with the typed
 * text and posts them with the stored token through the application's HTTP client. A reply with
 * status 200 resets the text, mMap and every button via clear(); any other status only shows a
 * failure toast. The activity also hands itself to the application object on resume and again on
 * destroy.
 */
package com.garbevan.box.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.dto.net.Callback;
import com.garbevan.box.dto.response.SetFeedbackResponse;
import com.garbevan.box.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FeedbackActivity extends Activity {
	@ViewInject(R.id.feedback_dosage)
	private Button mFeedbackDosage;
	@ViewInject(R.id.feedback_set)
	private Button mFeedbackSet;
	@ViewInject(R.id.feedback_box)
	private Button mFeedbackBox;
	@ViewInject(R.id.feedback_app)
	private Button mFeedbackApp;
	@ViewInject(R.id.feedback_fee)
	private Button mFeedbackFee;
	@ViewInject(R.id.feedback_other)
	private Button mFeedbackOther;
	@ViewInject(R.id.editfeedback)
	private EditText mEditFeedback;
	
	/**
	 * Selected categories, keyed and valued by the same localized label string; a label is present
	 * exactly while its button is selected, and sendOnclick reads only the values.
	 */
	private Map<String, String> mMap = new HashMap<String, String>();
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ViewUtils.inject(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		mMap.clear();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// pushActivity runs on every resume, while the matching popActivity runs only once, in
		// onDestroy.
		TapcApp.getInstance().pushActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TapcApp.getInstance().popActivity(this);
	}
	
	@OnClick(R.id.feedback_send)
	protected void sendOnclick(View view) {
		if(mMap.isEmpty()) {
			Toast.makeText(this, getString(R.string.feedback_type_empty), Toast.LENGTH_SHORT).show();
		}
		else if(!mEditFeedback.getText().toString().isEmpty()) {
			String strContent = "(";
			Set<String> set = mMap.keySet();
			Iterator<String> iter = set.iterator();
			
			while(iter.hasNext()) {
				String key = iter.next();
					if(mMap.get(key) != null) {
						strContent += mMap.get(key);
						strContent += ",";
					}
			}
			
			strContent += "):";
			strContent += mEditFeedback.getText().toString();
			
			// The token comes from Utils.getToken; the callback's onStart and onFailure are empty,
			// so a failed request shows the user no message.
			TapcApp.getInstance().getHttpClient().setFeedback(Utils.getToken(this), strContent, new Callback() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(Object response) {
					SetFeedbackResponse feedbackResponse = (SetFeedbackResponse) response;
					// Only status 200 clears the form; any other status keeps the selections and
					// text in place.
					if (feedbackResponse.getStatus() == 200) {
						clear();
						Toast.makeText(FeedbackActivity.this, FeedbackActivity.this.getString(R.string.feedback_thank), Toast.LENGTH_SHORT).show();
					} 
					else {
						Toast.makeText(FeedbackActivity.this, FeedbackActivity.this.getString(R.string.feedback_failure), Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(Object response) {
				}
			});
		}
		else {
			Toast.makeText(this, getString(R.string.feedback_content_empty), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Empties the text and mMap and deselects all six category buttons together, so the selected
	 * states and the map start in agreement for the next message.
	 */
	private void clear() {
		mEditFeedback.setText("");
		mMap.clear();
		mFeedbackDosage.setSelected(false);
		mFeedbackSet.setSelected(false);
		mFeedbackBox.setSelected(false);
		mFeedbackApp.setSelected(false);
		mFeedbackFee.setSelected(false);
		mFeedbackOther.setSelected(false);
	}

	@OnClick(R.id.back)
	protected void backOnclick(View view) {
		finish();
	}
	
	@OnClick(R.id.feedback_dosage)
	protected void feedbackDosageOnclick(View view) {
		if(mFeedbackDosage.isSelected()) {
			mFeedbackDosage.setSelected(false);
			mMap.remove(getString(R.string.feedback_dosage));
		}
		else {
			mFeedbackDosage.setSelected(true);
			mMap.put(getString(R.string.feedback_dosage), getString(R.string.feedback_dosage));
		}
	}
	
	@OnClick(R.id.feedback_set)
	protected void feedbackSetOnclick(View view) {
		if(mFeedbackSet.isSelected()) {
			mFeedbackSet.setSelected(false);
			mMap.remove(getString(R.string.feedback_set));
		}
		else {
			mFeedbackSet.setSelected(true);
			mMap.put(getString(R.string.feedback_set), getString(R.string.feedback_set));
		}
	}
	
	@OnClick(R.id.feedback_box)
	protected void feedbackBoxOnclick(View view) {
		if(mFeedbackBox.isSelected()) {
			mFeedbackBox.setSelected(false);
			mMap.remove(getString(R.string.feedback_box));
		}
		else {
			mFeedbackBox.setSelected(true);
			mMap.put(getString(R.string.feedback_box), getString(R.string.feedback_box));
		}
	}
	
	@OnClick(R.id.feedback_app)
	protected void feedbackAppOnclick(View view) {
		if(mFeedbackApp.isSelected()) {
			mFeedbackApp.setSelected(false);
			mMap.remove(getString(R.string.feedback_app));
		}
		else {
			mFeedbackApp.setSelected(true);
			mMap.put(getString(R.string.feedback_app), getString(R.string.feedback_app));
		}
	}
	
	@OnClick(R.id.feedback_fee)
	protected void feedbackFeeOnclick(View view) {
		if(mFeedbackFee.isSelected()) {
			mFeedbackFee.setSelected(false);
			mMap.remove(getString(R.string.feedback_fee));
		}
		else {
			mFeedbackFee.setSelected(true);
			mMap.put(getString(R.string.feedback_fee), getString(R.string.feedback_fee));
		}
	}
	
	@OnClick(R.id.feedback_other)
	protected void feedbackOtherOnclick(View view) {
		if(mFeedbackOther.isSelected()) {
			mFeedbackOther.setSelected(false);
			mMap.remove(getString(R.string.feedback_other));
		}
		else {
			mFeedbackOther.setSelected(true);
			mMap.put(getString(R.string.feedback_other), getString(R.string.feedback_other));
		}
	}
}
