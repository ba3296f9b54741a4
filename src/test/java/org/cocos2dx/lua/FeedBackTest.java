/*
 * Drives the feedback dialog and the direct send against a local HTTP server, and reads Lua's
 * replies from the bridge's recorded calls. The replies have the form "callbackId:OK" or
 * "callbackId:ERROR". Because they arrive after the click, awaitLua polls while idling the main
 * looper. The server's feedback list shows whether anything was actually posted.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;

import com.xg.maomei.R;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

	private StubServer server;
	private AppActivity game;

	@Before
	public void setUp() throws Exception {
		server = new StubServer(new File("stubs/sample"));
		// The game is created first because its onCreate calls XGFeedBack.init with it.
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		// A phone's network has a type name; never "cmwap", whose retry goes through a fixed proxy.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		// Installed on the game's ConnectivityManager so that the code under test sees a connected
		// Wi-Fi network.
		shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
		// calls is static, so clearing it keeps an earlier test's replies out of awaitLua's first
		// element.
		Cocos2dxLuaJavaBridge.calls.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Dialog openDialog(int callback) {
		XGFeedBack.showFeedBackDlg(callback);
		// Runs pending main-thread work so that the dialog exists before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private void send(Dialog dialog, String phone, String content) {
		((EditText) dialog.findViewById(R.id.feed_back_phone_text)).setText(phone);
		((EditText) dialog.findViewById(R.id.feed_back_content_text)).setText(content);
		// Clicking send runs the dialog's own checks first.
		dialog.findViewById(R.id.feed_back_btn_seed).performClick();
	}

	/** Runs the main looper until Lua hears from the send. */
	private String awaitLua() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 s, idling the looper every 20 ms so main-thread callbacks can reach
		// Lua; on timeout, get(0) on the empty list throws IndexOutOfBoundsException.
		while (Cocos2dxLuaJavaBridge.calls.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return Cocos2dxLuaJavaBridge.calls.get(0);
	}

	private void assertToast(int id) {
		assertEquals(game.getString(id), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldsAreToastedAndNotSent() throws Exception {
		// The number passed is the Lua callback id that prefixes each reply.
		Dialog dialog = openDialog(5);
		assertTrue(dialog.isShowing());

		send(dialog, "", "内容");
		assertToast(R.string.phone_unabled_empty);
		send(dialog, "13800000000", "");
		assertToast(R.string.content_unabled_empty);

		// Waits 200 ms and drains the looper, so any stray send would already show in the server
		// or in the Lua calls.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.feedback.isEmpty());
		assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void aFilledDialogSendsJsonAndClosesOnOk() throws Exception {
		Dialog dialog = openDialog(7);
		send(dialog, "13800000000", "第三关太难了");

		assertEquals("7:OK", awaitLua());
		// The body is JSON with the phone number, the device as manufacturer and model joined by
		// "_", and the text under "context".
		JSONObject json = new JSONObject(server.feedback.get(0));
		assertEquals("13800000000", json.getString("phone"));
		assertEquals(Build.MANUFACTURER + "_" + Build.MODEL, json.getString("mobile"));
		assertEquals("第三关太难了", json.getString("context"));
		assertFalse(dialog.isShowing());
		// Also checks the most recent dialog, which covers any dialog opened during the send.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertToast(R.string.send_ok);
	}

	@Test
	public void aFailedSendAnswersErrorAndKeepsTheDialog() throws Exception {
		// With the server stopped the send fails, which is reported as ERROR and leaves the dialog
		// open.
		server.stop();
		Dialog dialog = openDialog(8);
		send(dialog, "13800000000", "闪退");

		assertEquals("8:ERROR", awaitLua());
		assertTrue(dialog.isShowing());
		assertToast(R.string.send_error);
	}

	@Test
	public void closeShutsTheDialog() {
		Dialog dialog = openDialog(6);
		dialog.findViewById(R.id.feed_back_btn_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
		// Closing the dialog reports nothing to Lua.
		assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
	}

	@Test
	public void onFeedBackSendsWithoutTheDialog() throws Exception {
		// Takes the phone number, the content and the callback id, and sends without opening any
		// dialog.
		XGFeedBack.onFeedBack("13900000000", "希望出新皮肤", 9);

		assertEquals("9:OK", awaitLua());
		JSONObject json = new JSONObject(server.feedback.get(0));
		assertEquals("13900000000", json.getString("phone"));
		assertEquals("希望出新皮肤", json.getString("context"));
		assertToast(R.string.send_ok);
	}
}
