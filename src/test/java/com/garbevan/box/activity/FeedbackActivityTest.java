/*
 * Checks the feedback screen: chosen type buttons and typed text are sent together and thanked,
 * after which the form is cleared. A missing type or empty text is refused with a toast and
 * nothing is sent. The first test reaches the screen from Settings and reads the stored feedback
 * back from the server; the second builds the activity directly.
 */
package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackActivityTest extends BoxTestCase {

	@Test
	public void chosenTypesAndTextAreSentAndThanked() throws Exception {
		signIn("13700070006", BOX1);
		FeedbackActivity feedback = openFrom(openSettings(), R.id.setting_feedback, FeedbackActivity.class);
		feedback.findViewById(R.id.feedback_dosage).performClick();
		feedback.findViewById(R.id.feedback_app).performClick();
		EditText text = feedback.findViewById(R.id.editfeedback);
		text.setText("提醒声音太小");
		feedback.findViewById(R.id.feedback_send).performClick();
		waitForToast(R.string.feedback_thank);
		String sent = server.feedback();
		// The test does not fix the order of the chosen types, so both orders are accepted; each
		// type is followed by a comma inside the parentheses, ahead of the text.
		assertTrue(sent, sent.equals("(服药,应用,):提醒声音太小") || sent.equals("(应用,服药,):提醒声音太小"));
		assertEquals("", text.getText().toString());
		assertFalse(feedback.findViewById(R.id.feedback_dosage).isSelected());
	}

	@Test
	public void feedbackWithoutTypeOrTextIsRefusedAndNotSent() throws Exception {
		signIn("13700070016");
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText text = feedback.findViewById(R.id.editfeedback);
		text.setText("提醒声音太小");
		feedback.findViewById(R.id.feedback_send).performClick();
		assertEquals(feedback.getString(R.string.feedback_type_empty), ShadowToast.getTextOfLatestToast());
		// A type chosen twice is no longer chosen.
		feedback.findViewById(R.id.feedback_set).performClick();
		// Tapping a type twice clears it, so this send is refused again for having no type.
		feedback.findViewById(R.id.feedback_set).performClick();
		feedback.findViewById(R.id.feedback_send).performClick();
		feedback.findViewById(R.id.feedback_other).performClick();
		text.setText("");
		feedback.findViewById(R.id.feedback_send).performClick();
		assertEquals(feedback.getString(R.string.feedback_content_empty), ShadowToast.getTextOfLatestToast());
		// A request sent by a refused press would be answered before this one and thanked as well.
		text.setText("提醒声音太小");
		feedback.findViewById(R.id.feedback_send).performClick();
		waitForToast(R.string.feedback_thank);
		// Four toasts: type empty twice, content empty, then the thanks; a fifth would mean that a
		// refused press had sent a request.
		assertEquals(4, ShadowToast.shownToastCount());
	}
}
