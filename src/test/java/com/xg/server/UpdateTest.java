/*
 * Exercises the update path end to end. Each test serves a folder over local HTTP and starts the
 * game so that it launches XGServer. It then waits for the service's first check and inspects the
 * cache folder, XGFunc's saved version and its new-version flag.
 */
package com.xg.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.cocos2dx.lua.TLLoginActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private static final File SAMPLE = new File("stubs/sample");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StubServer server;

	@Before
	public void setUp() {
		Host.clearFolders();
		// check is static and outlives a test, so this undoes the narrow window set by
		// nothingIsFetchedOutsideTheCheckHours.
		XGVariable.check = "00:00-23:59";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Serves check.bin "3@0" and update.bin "3@list"; each file is given as name, then content. */
	private void serve(String list, String... files) throws Exception {
		// Both files carry version 3; the update list follows the '@', with entries such as
		// "a.lua,99" giving a name and then its byte size.
		write("check.bin", "3@0");
		write("update.bin", "3@" + list);
		for (int i = 0; i < files.length; i += 2) {
			write(files[i], files[i + 1]);
		}
		server = new StubServer(folder.getRoot());
	}

	private void write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	private static byte[] read(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	@Test
	public void gameStartFetchesANewerVersionIntoTheCache() throws Exception {
		server = new StubServer(SAMPLE);
		Application app = RuntimeEnvironment.getApplication();
		Intent it = Host.startGame();

		assertEquals(XGServer.class.getName(), app.getPackageManager().resolveService(it, 0).serviceInfo.name);
		assertTrue(new File(XGVariable.searchPath).isDirectory());
		assertArrayEquals(read(new File(SAMPLE, "main.lua")), read(new File(XGVariable.cachePath + "main.lua")));
		assertArrayEquals(read(new File(SAMPLE, "src/game.lua")), read(new File(XGVariable.cachePath + "src/game.lua")));
		assertEquals(2, XGFunc.getVersion());
		assertTrue(XGFunc.isHasUpdate());
	}

	@Test
	public void aSizeThatDoesNotMatchSavesNothing() throws Exception {
		// The listed size 99 disagrees with the 5 bytes of "short". The file is requested, but the
		// version stays 0 and no update is flagged.
		serve("a.lua,99", "a.lua", "short");
		Host.startGame();

		assertTrue(server.fetched.contains("a.lua"));
		assertEquals(0, XGFunc.getVersion());
		assertFalse(XGFunc.isHasUpdate());
	}

	@Test
	public void aNameOutsideTheCacheIsNeitherFetchedNorSaved() throws Exception {
		// The name climbs out of the cache with "..". The update list is still read, but nothing
		// appears above the cache and the version stays 0.
		serve("../evil.lua,4", "evil.lua", "evil");
		Host.startGame();

		assertTrue(server.fetched.contains("update.bin"));
		assertFalse(new File(XGVariable.cachePath + "../evil.lua").exists());
		assertEquals(0, XGFunc.getVersion());
		assertFalse(XGFunc.isHasUpdate());
	}

	@Test
	public void nothingIsFetchedOutsideTheCheckHours() throws Exception {
		server = new StubServer(SAMPLE);
		// The window starts two hours ahead and lasts one minute, so the current time never falls
		// inside it; at 14:30 it is "16:00-16:01", and at 23:10 the % 24 wraps it to "1:00-1:01".
		int hour = (new Date().getHours() + 2) % 24;
		XGVariable.check = hour + ":00-" + hour + ":01";
		Host.startGame();

		assertTrue(server.fetched.isEmpty());
		assertEquals(0, XGFunc.getVersion());
	}

	@Test
	public void updateCopiesTheCacheOnlyWhenFlagged() throws Exception {
		server = new StubServer(SAMPLE);
		Host.startGame();

		// With the flag set, update(false) copies the cache into both the search folder and the
		// backup folder, clears the flag and keeps version 2.
		XGFunc.update(false);
		byte[] game = read(new File(SAMPLE, "src/game.lua"));
		assertArrayEquals(game, read(new File(XGFunc.getSearchPath() + "src/game.lua")));
		assertArrayEquals(game, read(new File(XGVariable.backupPath + "src/game.lua")));
		assertFalse(XGFunc.isHasUpdate());
		assertEquals(2, XGFunc.getVersion());

		// The flag is now clear, so a second update must copy nothing and the deleted file stays
		// gone.
		new File(XGVariable.searchPath + "main.lua").delete();
		XGFunc.update(false);
		assertFalse(new File(XGVariable.searchPath + "main.lua").exists());

		// The format is "version@name,size;name,size". A non-numeric size gives null, and so does
		// a string with no '@' list.
		assertEquals(2, XGFunc.getUpdateInfo("2@main.lua,39;src/game.lua,50").fileInfo.size());
		assertNull(XGFunc.getUpdateInfo("2@main.lua,big"));
		assertNull(XGFunc.getUpdateInfo("2"));
	}

	@Test
	public void restartCommandRelaunchesTheAppAfterTheDelay() throws Exception {
		server = new StubServer(SAMPLE);
		Host.startGame();
		Application app = RuntimeEnvironment.getApplication();
		Bundle bundle = new Bundle();
		// Per the test's name, type 3 asks for a restart, with a parameter of 2000 ms of delay.
		bundle.putInt("cmd_type", 3);
		bundle.putInt("cmd_param", 2000);
		long start = System.currentTimeMillis();
		XGFunc.startServer(bundle);
		// startServer only hands a new intent to the service, so that intent must be run for the
		// command to take effect.
		Host.runService(shadowOf(app).getNextStartedService());

		Intent launch = null;
		while (launch == null && System.currentTimeMillis() - start < 10000) {
			Thread.sleep(20);
			launch = shadowOf(app).getNextStartedActivity();
		}
		// The launch is polled for up to 10 s, and it must not arrive before the 2000 ms delay has
		// passed.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals(TLLoginActivity.class.getName(), launch.getComponent().getClassName());
	}
}
