/*
 * Walks the Discovery tab and the About and Help screens for a signed-in user with one box. It
 * checks that the Discovery web view loads a page from the server's host and that About shows
 * version 1.0. It also checks that About's QR code decodes to the app download URL on that host,
 * and that each screen's back button finishes it.
 */
package com.garbevan.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ImageView;

import com.garbevan.box.BoxTestCase;
import com.garbevan.box.R;

import org.junit.Test;

public class AboutTest extends BoxTestCase {

	@Test
	public void discoveryPageAboutAndHelp() throws Exception {
		signIn("13600060041", BOX1);
		MainActivity main = openMain();
		tab(main, R.id.main_tab_discovery);
		String host = "http://127.0.0.1:" + server.port();
		assertEquals(host + "/box/discovery.html", shadowOf((WebView) main.findViewById(R.id.web)).getLastLoadedUrl());

		tab(main, R.id.main_tab_setting);
		ORActivity about = openFrom(main, R.id.setting_qrcode, ORActivity.class);
		assertEquals("版本：1.0", text(about, R.id.app_version));
		assertEquals(host + "/box/app.apk", BoxInfoActivityTest.decode((ImageView) about.findViewById(R.id.qr)));

		HelpActivity help = openFrom(about, R.id.help_txt, HelpActivity.class);
		assertEquals(help.getString(R.string.aimai_help), text(help, R.id.help));
		help.findViewById(R.id.back_btn).performClick();
		assertTrue(help.isFinishing());
		about.findViewById(R.id.back_btn).performClick();
		assertTrue(about.isFinishing());
	}
}
