/*
 * Checks two copy-to-clipboard buttons. InviteActivity copies its shown message and relabels the
 * button. CoinsActivity, reached from HomeActivity's menu, shows the stored coin count and an
 * invite text built from the stored hash, then copies that text. clip reads the first item of the
 * system clipboard's primary clip.
 */
package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evnomex.coins.CoinsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The copy buttons of InviteActivity and CoinsActivity; CoinsActivity, opened from the
 * dashboard's menu, shows the coins and promo code.
 */
public class InviteCoinsTest extends AppTestBase {

	@Test
	public void inviteCopiesItsMessage() {
		InviteActivity a = Robolectric.buildActivity(InviteActivity.class).setup().get();
		TextView copy = (TextView) a.findViewById(R.id.copyText);
		copy.performClick();
		assertEquals(text(a, R.id.textViewMessage), clip());
		assertEquals("Copied!", copy.getText().toString());
	}

	@Test
	public void coinsShowsRemainingCoinsAndPromoCodeAndCopiesIt() {
		// These are the stored values CoinsActivity is expected to render as "150 coins" and
		// inside the invite text.
		ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS).edit().putString("remaining_coins", "150").putString("hash", "K3X9QZ").commit();
		// Body info is needed because, without it, HomeActivity opens BodyInfo and finishes
		// instead of showing its menu.
		DashboardData.bodyInfo(ctx);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.coinsBtn);
		Intent coins = shadowOf(home).getNextStartedActivity();
		assertEquals(CoinsActivity.class.getName(), coins.getComponent().getClassName());
		CoinsActivity a = Robolectric.buildActivity(CoinsActivity.class, coins).setup().get();
		assertEquals("150 coins", text(a, R.id.coinsCount));
		String invite = text(a, R.id.inviteEditText);
		assertTrue(invite, invite.contains("Use promo code K3X9QZ now"));
		a.findViewById(R.id.copyBtn).performClick();
		assertEquals(invite, clip());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String clip() {
		return ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}
}
