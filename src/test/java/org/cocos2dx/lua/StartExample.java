/*
 * Walks through the whole start once and prints each hop. The launcher's intent builds the login
 * screen, and the intent it starts builds the game. The service intent the game starts is resolved
 * to its class and run. The server's fetch log and the saved version are then printed. The server
 * is stopped in finally, so a failing step still frees its port.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.xg.server.Host;
import com.xg.server.XGFunc;
import com.xg.server.XGVariable;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The README's start: Android's part only. Serves stubs/sample, launches the app as the launcher
 * does, starts what it hands on and prints what happened. Run by name: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer(new File("stubs/sample"));
		try {
			// The folders are emptied so that the printed version reflects this run's download and
			// not an earlier one.
			Host.clearFolders();
			Application app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity login = Robolectric.buildActivity(TLLoginActivity.class, launch).setup().get();
			Intent game = shadowOf(login).getNextStartedActivity();
			System.out.println(">> login: " + launch.getComponent().getShortClassName()
					+ " signed in, finishing " + login.isFinishing() + ", opens " + game.getComponent().getShortClassName());

			// The game is built from the intent that login started, not from a fresh one.
			Robolectric.buildActivity(AppActivity.class, game).setup();
			Intent service = shadowOf(app).getNextStartedService();
			System.out.println(">> game: started service " + service.getAction() + " -> "
					+ app.getPackageManager().resolveService(service, 0).serviceInfo.name);

			Host.runService(service);
			System.out.println(">> update: fetched " + server.fetched + " into " + XGVariable.cachePath);
			System.out.println(">> update: saved version " + XGFunc.getVersion() + ", new_version " + XGFunc.isHasUpdate());
		} finally {
			server.stop();
		}
	}
}
