/*
 * Starts a BoxServer on a free port (0) and points the box.host property at it. Resolves the app's
 * launcher activity through the package manager and builds it with setup. Then walks the decor
 * view tree depth first, printing each shown TextView's text, or its hint in parentheses when the
 * text is empty.
 */
package com.garbevan.box;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import boxserver.BoxServer;

/**
 * The host of the start command (see README): starts the box-server stand-in on 127.0.0.1, lets Robolectric
 * create the app from its manifest, starts the launcher activity with the host setting pointing at the
 * stand-in and prints what that first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		BoxServer server = BoxServer.start(0, new File("stubs/server/boxes.json"));
		// Set before any activity is built, so the launcher screen is created with this port
		// already in place.
		System.setProperty("box.host", "127.0.0.1:" + server.port());
		System.out.println("box server stand-in on http://127.0.0.1:" + server.port());
		Intent launcher = TapcApp.getInstance().getPackageManager().getLaunchIntentForPackage(TapcApp.getInstance().getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		System.out.println(activity.getClass().getSimpleName() + " shows:");
		print(activity.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		// A TextView subclass such as Button or EditText is printed here and not descended into.
		// isShown also fails when an ancestor is hidden, so such views print nothing.
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + text.getText() + (text.getHint() != null && text.getText().length() == 0 ? "(" + text.getHint() + ")" : ""));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
