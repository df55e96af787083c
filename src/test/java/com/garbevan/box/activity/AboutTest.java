package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutTest extends BoxTestCase {

	@Test
	public void discoveryPageAboutAndHelp() throws Exception {
		MainActivity main = MainActivityTest.openMain("13600060041", BOX1);
		((RadioButton) main.findViewById(R.id.main_tab_discovery)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String host = "http://127.0.0.1:" + server.port();
		assertEquals(host + "/box/discovery.html", shadowOf((WebView) main.findViewById(R.id.web)).getLastLoadedUrl());

		ORActivity about = BoxInfoActivityTest.openFromSettings(main, R.id.setting_qrcode, ORActivity.class);
		assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
		assertEquals(host + "/box/app.apk", BoxInfoActivityTest.decode((ImageView) about.findViewById(R.id.qr)));

		about.findViewById(R.id.help_txt).performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		assertEquals(help.getString(R.string.aimai_help), ((TextView) help.findViewById(R.id.help)).getText().toString());
		help.findViewById(R.id.back_btn).performClick();
		assertTrue(help.isFinishing());
		about.findViewById(R.id.back_btn).performClick();
		assertTrue(about.isFinishing());
	}
}
