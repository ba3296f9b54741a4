/*
 * Checks the sign-in flow and the forwarding of SDK calls. The launcher's intent must target
 * TLLoginActivity. A successful sign-in opens AppActivity and finishes the login screen, while a
 * cancelled one shows a toast and opens nothing. The last test calls the analytics, destroy and
 * exit methods once each and compares Sdk360's recorded reports, in order.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.xg.maomei.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sdk360.Sdk360;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		// reports is static and shared across tests, so each test starts with it empty.
		Sdk360.reports.clear();
	}

	/** Launches the app as the launcher does. */
	private static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(TLLoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TLLoginActivity.class, intent).setup().get();
	}

	@Test
	public void signingInOpensTheGame() {
		Activity login = launch();

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void aCancelledSignInToastsAndOpensNothing() {
		// Only the next login is cancelled, because login resets the flag as soon as it reads it.
		Sdk360.cancelNextLogin();
		Activity login = launch();

		assertEquals(login.getString(R.string.cancel_login), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(login.isFinishing());
	}

	@Test
	public void sdkCallsReachTheChannelSdk() {
		Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		// A null callback works here only because login is never called.
		TLSdkInterface sdk = TL360Sdk.getInstance(game, null);
		Map<String, String> map = Collections.singletonMap("stage", "1");
		sdk.event("share", map);
		sdk.startLevel("1-1");
		sdk.failLevel("1-2", "time");
		sdk.finishLevel("1-3");
		sdk.buy("gem", 3, "order-9", 199);
		sdk.use("gem", 1, 66);
		sdk.pay(100, 600, 42);
		sdk.destroy();
		sdk.exitGame();

		List<List<Object>> expected = Arrays.asList(
				Arrays.<Object>asList("event", "share", map),
				Arrays.<Object>asList("startLevel", "1-1"),
				Arrays.<Object>asList("failLevel", "1-2", "time"),
				Arrays.<Object>asList("finishLevel", "1-3"),
				Arrays.<Object>asList("buy", "gem", 3, "order-9", 199),
				Arrays.<Object>asList("use", "gem", 1, 66),
				Arrays.<Object>asList("pay", 100, 600, 42),
				Arrays.<Object>asList("destroy"),
				Arrays.<Object>asList("exit"));
		// exit comes last; because exitGame finishes the bound activity, the game must be
		// finishing.
		assertEquals(expected, Sdk360.reports);
		assertTrue(game.isFinishing());
	}
}
