package com.xg.server;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.lang.reflect.Field;

import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Does Android's part for tests and the start example: starts the game and the service it hands on. */
public class Host {

	/** Starts AppActivity, then the service it asks for, and waits for that service's first check. */
	public static Intent startGame() throws Exception {
		Robolectric.buildActivity(AppActivity.class).setup();
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		runService(it);
		return it;
	}

	/** Runs XGServer on the intent and waits until its thread sleeps after the first check. */
	public static void runService(Intent it) throws Exception {
		XGServer server = Robolectric.buildService(XGServer.class, it).create().startCommand(0, 1).get();
		Field field = XGServer.class.getDeclaredField("mThread");
		field.setAccessible(true);
		Thread thread = (Thread) field.get(server);
		long end = System.currentTimeMillis() + 20000;
		while (thread.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	/** Empties the game's folders on external storage. */
	public static void clearFolders() {
		delete(new File(XGVariable.cachePath).getParentFile());
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}
}
