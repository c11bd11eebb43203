package com.evnomex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.facebook.Session;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Steps shared by the account tests: screens started as Android starts them, sign-up and login through MainActivity. */
public abstract class LoginBase extends AppTestBase {
	private final List<ActivityController<?>> started = new ArrayList<>();

	@After
	public void closeAll() {
		// The Facebook stand-in's session and its resumed helpers are static: leave none behind for later tests.
		closeScreens(false);
		Session.setActiveSession(null);
		System.clearProperty("facebook.graph");
	}

	/** Destroys the finished screens (or all), as Android would, so their Facebook helpers stop listening. */
	protected void closeScreens(boolean finishedOnly) {
		for (ActivityController<?> c : started)
			if (!c.get().isDestroyed() && (c.get().isFinishing() || !finishedOnly)) c.pause().stop().destroy();
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		started.add(c);
		return c.setup().get();
	}

	protected MainActivity mainScreen(int type) {
		return start(MainActivity.class, new Intent(ctx, MainActivity.class).putExtra("type", type));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected SharedPreferences pref(String name) {
		return ctx.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
	}

	/** Fills and submits MainActivity's form (type 0 with a name: sign-up; type 1: login); waits for the next screen unless waitForNext is false. */
	protected MainActivity submit(int type, String name, String email, String pwd, boolean waitForNext) {
		final MainActivity a = mainScreen(type);
		if (name != null) type(a, R.id.editTextName, name);
		type(a, R.id.editTextEmail, email);
		type(a, R.id.editTextPwd, pwd);
		while (shadowOf(a).getNextStartedActivity() != null); // started intents are queued app-wide: drop the earlier ones
		a.findViewById(R.id.submit_user_info_btn).performClick();
		if (waitForNext) until(() -> shadowOf(a).peekNextStartedActivity() != null);
		closeScreens(true);
		return a;
	}

	/** Signs up through MainActivity, then forgets the user on this device (a logout) and returns the user's promo code. */
	protected String signUp(String name, String email, String pwd) {
		next(submit(0, name, email, pwd, true));
		String hash = pref("UserPref").getString("hash", "");
		pref("UserPref").edit().clear().commit();
		return hash;
	}

	/** Points the Facebook stand-in at a graph file whose "/me" is the given profile. */
	protected static void facebookProfile(String me) throws Exception {
		File f = File.createTempFile("graph", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), ("{\"/me\": " + me + "}").getBytes("UTF-8"));
		System.setProperty("facebook.graph", f.getPath());
	}

	protected static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}
}
