/*
 * Tests SocialInitialActivity and Social against a Facebook graph read from a JSON file and the
 * server named by the api.domain property. graph writes a profile with id 5001 and two friends
 * whose pictures are local PNG files. openSocial creates three server users, stores activity rows
 * and likes, fills UserPref, opens a session and waits for the friend list. The tests cover
 * storing the fbid, friend rows, liking, row recycling, the yesterday tab and the likes graph.
 */
package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnomex.social.Social;
import com.evnomex.social.User;
import com.facebook.Session;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** SocialInitialActivity, Social (friends, likes, likes graph, invite). */
public class SocialTest extends AppTestBase {
	private static final String PIC = "http://127.0.0.1:1/p.png"; // refused at once: no picture
	private ActivityController<SocialInitialActivity> initial;
	private String me, amy, bob;

	@Before
	public void graph() throws Exception {
		File f = File.createTempFile("graph", ".json");
		f.deleteOnExit();
		// The graph maps request paths to answers: "/me" is the signed-in profile and
		// "/me/friends" lists the two friends.
		Files.write(f.toPath(), ("{\"/me\": {\"id\": \"5001\", \"name\": \"Me Myself\", \"picture\": {\"data\": {\"url\": \"" + PIC + "\"}}},"
				+ "\"/me/friends\": {\"data\": [" + friend("6001", "Amy") + "," + friend("6002", "Bob") + "]}}").getBytes(StandardCharsets.UTF_8));
		System.setProperty("facebook.graph", f.getPath());
		// The active session is static, so each test starts without one left over from another
		// test.
		Session.setActiveSession(null);
	}

	@After
	public void closeInitial() {
		if (initial != null) initial.pause().stop().destroy(); // its session helper is static in the stand-in
	}

	@Test
	public void socialInitialStoresFbidOnServerAndOpensSocial() throws Exception {
		// Creating the user by email gives a uid with no fbid yet, so the lookup by fbid at the
		// end succeeds only if the login stored it on the server.
		me = api("user.php", "email_id=me@example.com&pwd=secret123&full_name=Me").getString("uid");
		userPref().edit().putString("uid", me).commit();
		initial = Robolectric.buildActivity(SocialInitialActivity.class).setup();
		SocialInitialActivity a = initial.get();
		a.findViewById(R.id.login_button).performClick();
		// Login, the /me request and the fbid upload run asynchronously; the activity finishing
		// marks the end of that chain.
		until(a::isFinishing);
		assertEquals(Social.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("5001", userPref().getString("fbid", ""));
		assertEquals("Me Myself", userPref().getString("full_name", ""));
		assertEquals(PIC, userPref().getString("picture", ""));
		assertEquals(me, api("user.php", "fbid=5001").getString("uid")); // found by the stored fbid, not created
	}

	@Test
	public void fbidRefusedByServerKeepsTheScreen() throws Exception {
		userPref().edit().putString("uid", "999").commit(); // unknown to the server: status 0
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // user_fbid.php runs inline, its answer is posted
		initial = Robolectric.buildActivity(SocialInitialActivity.class).setup();
		SocialInitialActivity a = initial.get();
		a.findViewById(R.id.login_button).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the /me answer sends user_fbid.php
		shadowOf(Looper.getMainLooper()).idle(); // its answer
		// The fbid is kept locally even though the server refused it; the refusal shows only as
		// the screen staying open with nothing started.
		assertEquals("5001", userPref().getString("fbid", ""));
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void listsFriendsWithTodaysCaloriesAndLikesAndLikesOne() throws Exception {
		Social s = openSocial();
		ListView list = (ListView) s.findViewById(R.id.FriendslistView);
		// The adapter holds three entries for two friends, and the friends sit at positions 1 and
		// 2.
		User a = (User) list.getItemAtPosition(1), b = (User) list.getItemAtPosition(2);
		assertEquals("Amy", a.getUserName());
		// 1300 is today's 1300.4-calorie row as a whole number; the 300-calorie row belongs to
		// yesterday and is left out.
		assertEquals(1300, a.getCaloriesBurned());
		// Likes count those a friend received: the 6001 friend got one from this user today, and
		// the 6002 friend none, even though it liked this user.
		assertEquals(1, a.getLikes());
		assertEquals("Bob", b.getUserName());
		assertEquals(0, b.getCaloriesBurned());
		assertEquals(0, b.getLikes());
		assertFalse(row(list, 1).findViewById(R.id.item_likeButton).isEnabled()); // Amy: liked by me today already

		// The list gets a new adapter once the like is answered, so comparing adapters tells when
		// the reload is done.
		ListAdapter before = list.getAdapter();
		row(list, 2).findViewById(R.id.item_likeButton).performClick();
		until(() -> list.getAdapter() != before);
		assertEquals("1 likes", ((TextView) row(list, 2).findViewById(R.id.item_userLikes)).getText().toString());
		assertFalse(row(list, 2).findViewById(R.id.item_likeButton).isEnabled());
		// The server must now report one like for the 6002 friend and mark it as liked by this
		// user today.
		JSONObject onServer = api("user_frnds_info.php?uid=" + me + "&fbids=6002&date=" + day(0), "").getJSONArray("data").getJSONObject(0);
		assertEquals(1, onServer.getInt("likes"));
		assertEquals(1, onServer.getInt("liked"));
	}

	@Test
	public void recycledRowShowsOnlyItsNewUsersLikeStateAndPicture() throws Exception {
		Social s = openSocial();
		ListView list = (ListView) s.findViewById(R.id.FriendslistView);
		List<Runnable> downloads = new ArrayList<>();
		// Queuing the AsyncTasks instead of running them lets the test choose the order in which
		// the two picture downloads finish.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		View amyRow = list.getAdapter().getView(1, null, list);
		View reused = list.getAdapter().getView(2, amyRow, list); // as the list rebinds a row scrolled off to Bob
		ImageView like = (ImageView) reused.findViewById(R.id.item_likeButton);
		// The reused row must show the enabled thumbs-up of a friend not yet liked, not the
		// disabled state left over from the first row.
		assertTrue(like.isEnabled());
		assertEquals(R.drawable.thumbs_up_30x, shadowOf(like.getDrawable()).getCreatedFromResId());
		downloads.get(1).run(); // Bob's picture arrives first, Amy's late
		shadowOf(Looper.getMainLooper()).idle();
		downloads.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// A width of 3 is the 6002 friend's picture, so the late download for the first row did
		// not overwrite the recycled view.
		assertEquals(3, ((BitmapDrawable) ((ImageView) reused.findViewById(R.id.item_userPic)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void yesterdayTabListsYesterdaysCalories() throws Exception {
		Social s = openSocial();
		ListView list = (ListView) s.findViewById(R.id.FriendslistView);
		ListAdapter before = list.getAdapter();
		s.findViewById(R.id.button11).performClick();
		until(() -> list.getAdapter() != before);
		// Only yesterday's 300-calorie row counts here, and this friend received no likes
		// yesterday.
		assertEquals(300, ((User) list.getItemAtPosition(1)).getCaloriesBurned());
		assertEquals(0, ((User) list.getItemAtPosition(1)).getLikes());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void likesTabShowsLikesPerDayAndInviteOpensInvite() throws Exception {
		Social s = openSocial();
		s.findViewById(R.id.button13).performClick();
		Intent graph = shadowOf(s).getNextStartedActivity();
		assertEquals(SummaryGraph.class.getName(), graph.getComponent().getClassName());
		ArrayList<HashMap<String, String>> days = (ArrayList<HashMap<String, String>>) graph.getSerializableExtra("graphDetails");
		// Two days appear because the likes this user received fall on yesterday (one) and today
		// (two).
		assertEquals(2, days.size());
		assertEquals(day(-1), days.get(0).get("date"));
		assertEquals("1", days.get(0).get("val"));
		assertEquals(day(0), days.get(1).get("date"));
		assertEquals("2", days.get(1).get("val"));

		s.findViewById(R.id.textViewInviteFriends).performClick();
		assertEquals(InviteActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	/** Me (fbid 5001) with friends Amy and Bob on the server; Amy burned 1300 today and 300 yesterday; likes among them. */
	private Social openSocial() throws Exception {
		me = api("user.php", "email_id=me@example.com&full_name=Me&fbid=5001").getString("uid");
		amy = api("user.php", "email_id=amy@example.com&full_name=Amy&fbid=6001").getString("uid");
		bob = api("user.php", "email_id=bob@example.com&full_name=Bob&fbid=6002").getString("uid");
		// Seconds since the epoch, the unit the activity rows below use.
		long today = midnight() / 1000;
		// The first row lies one to two hours into today; the second ends 79000 s before midnight,
		// so it falls on yesterday.
		String rows = "[{\"st\":" + (today + 3600) + ",\"en\":" + (today + 7200) + ",\"avg\":4500,\"cal\":1300.4},"
				+ "{\"st\":" + (today - 80000) + ",\"en\":" + (today - 79000) + ",\"avg\":1500,\"cal\":300}]";
		api("activity_opt.php?uid=" + amy, "activity_data=" + URLEncoder.encode(rows, "UTF-8"));
		api("like.php?sid=" + me + "&rid=" + amy + "&date=" + day(0), "");
		api("like.php?sid=" + amy + "&rid=" + me + "&date=" + day(-1), "");
		api("like.php?sid=" + amy + "&rid=" + me + "&date=" + day(0), "");
		api("like.php?sid=" + bob + "&rid=" + me + "&date=" + day(0), "");
		userPref().edit().putString("uid", me).putString("fbid", "5001").putString("full_name", "Me").putString("picture", PIC).commit();
		// An opened session is made active, so Social starts with a logged-in Facebook user.
		Session session = new Session(ctx);
		session.open();
		Session.setActiveSession(session);
		Social s = Robolectric.buildActivity(Social.class).setup().get();
		ListView list = (ListView) s.findViewById(R.id.FriendslistView);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		return s;
	}

	private static View row(ListView list, int pos) {
		// Measuring and laying out at a fixed 480 by 800 creates child views only for visible
		// positions, so the child index is the position minus the first visible one.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** A friend whose picture is a square PNG file, 2 px for 6001, 3 px for 6002. */
	private static String friend(String id, String name) throws Exception {
		int size = Integer.parseInt(id) - 5999;
		File pic = File.createTempFile("pic", ".png");
		pic.deleteOnExit();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", pic);
		// The picture URL is a file URI to the temporary PNG, so loading it needs no network.
		return "{\"id\": \"" + id + "\", \"name\": \"" + name + "\", \"picture\": {\"data\": {\"url\": \"" + pic.toURI() + "\"}}}";
	}

	private android.content.SharedPreferences userPref() {
		return ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS);
	}

	private static long midnight() {
		// Midnight in the default time zone, matching the local dates that day() formats.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** A request to the API stand-in as the app would send it: query in the URL, form in the body. */
	private static JSONObject api(String pathAndQuery, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.domain") + "/" + pathAndQuery).openConnection();
		// Output is enabled even for an empty form, so every call goes out as a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// The whole reply is parsed as one JSON object; callers read fields such as uid or data
		// from it.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
