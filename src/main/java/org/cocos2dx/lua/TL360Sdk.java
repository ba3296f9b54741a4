/*
 * Adapts the game's SDK interface to the Sdk360 class. One shared instance is kept, and
 * getInstance binds it to the latest activity and callback. Sign-in hands its outcome to that
 * callback. The analytics methods forward their arguments unchanged to Sdk360.report under a fixed
 * event name.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.widget.Toast;

import com.xg.maomei.R;

import java.util.Map;

import sdk360.Sdk360;

// 360 渠道 SDK 接入
public class TL360Sdk implements TLSdkInterface {

	private static TL360Sdk mInstance = null;

	private Activity mActivity = null;
	private TLSdkCallback mCallback = null;

	/**
	 * Each call replaces the activity and callback on the single instance, so the last caller's
	 * values are used by every holder of it; login calls the callback unconditionally, so it must
	 * be non-null before login runs.
	 */
	public static TL360Sdk getInstance(Activity activity, TLSdkCallback callback) {
		if (mInstance == null) {
			mInstance = new TL360Sdk();
		}
		mInstance.mActivity = activity;
		mInstance.mCallback = callback;
		return mInstance;
	}

	@Override
	public void login(Activity activity) {
		// A null activity falls back to the one bound by getInstance.
		if (activity == null) {
			activity = mActivity;
		}
		boolean isOk = Sdk360.login(activity);
		if (!isOk) {
			Toast.makeText(activity, R.string.cancel_login, Toast.LENGTH_SHORT).show();
		}
		// The callback hears the outcome both after success and after the cancel toast.
		mCallback.onLoginFinish(isOk);
	}

	@Override
	public void exitGame() {
		Sdk360.exit(mActivity);
		// After the SDK's exit, the activity bound last is finished.
		mActivity.finish();
	}

	@Override
	public void destroy() {
		Sdk360.destroy(mActivity);
	}

	@Override
	public void event(String methodName, Map<String, String> map) {
		Sdk360.report("event", methodName, map);
	}

	@Override
	public void startLevel(String levelId) {
		Sdk360.report("startLevel", levelId);
	}

	@Override
	public void failLevel(String levelId, String cause) {
		Sdk360.report("failLevel", levelId, cause);
	}

	@Override
	public void finishLevel(String levelId) {
		Sdk360.report("finishLevel", levelId);
	}

	@Override
	public void buy(String item, int itemNumber, String orderID, int priceInCents) {
		Sdk360.report("buy", item, itemNumber, orderID, priceInCents);
	}

	@Override
	public void use(String item, int itemNumber, int priceInCents) {
		Sdk360.report("use", item, itemNumber, priceInCents);
	}

	@Override
	public void pay(int coinNumber, int money, int score) {
		Sdk360.report("pay", coinNumber, money, score);
	}
}
