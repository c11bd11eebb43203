/*
 * Prints the visible text of the screen FirstActivity shows at launch, with its own API server
 * since it does not extend AppTestBase. print walks the view tree depth first; Buttons are printed
 * too, as they extend TextView, and visibility is tested only on each view itself, not on its
 * parents.
 */
package com.evnomex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;

/** The start example: the host's part only. Starts the API stand-in, launches FirstActivity as Android does, prints its texts. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start();
		Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		System.out.println("Screen " + first.getLocalClassName() + ":");
		print(first.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View v) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			System.out.println("  [" + ((TextView) v).getText() + "]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
