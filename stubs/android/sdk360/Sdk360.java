/*
 * Stand-in for the 360 channel SDK (a sign-in service that cannot be had here), with an API of its
 * own written from TL360Sdk's needs. Sign-in succeeds as a local guest, unless a test's own call to
 * cancelNextLogin() makes the next one cancelled. Every report it is handed is kept, in order, as
 * [name, arguments...]; exit and destroy end the sign-in.
 */
package sdk360;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Sdk360 {

	public static final List<List<Object>> reports = new ArrayList<List<Object>>();
	public static String user = null;
	private static boolean cancelNext = false;

	public static void cancelNextLogin() {
		cancelNext = true;
	}

	public static boolean login(Activity activity) {
		user = cancelNext ? null : "guest";
		cancelNext = false;
		return user != null;
	}

	public static void exit(Activity activity) {
		report("exit");
		user = null;
	}

	public static void destroy(Activity activity) {
		report("destroy");
		user = null;
	}

	public static void report(String name, Object... args) {
		List<Object> report = new ArrayList<Object>();
		report.add(name);
		report.addAll(Arrays.asList(args));
		reports.add(report);
	}
}
