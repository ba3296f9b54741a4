/*
 * Starts login as soon as the activity is created. On the login callback it opens AppActivity only
 * when login succeeded, and in either case finishes itself.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TLLoginActivity extends Activity implements TLSdkCallback {

	private TLSdkInterface mTLInterface = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTLInterface = TL360Sdk.getInstance(this, this);
		mTLInterface.login(null);	
	}
	
	@Override
	public void onLoginFinish(boolean isOk) {
		if (isOk) {
			Intent intent = new Intent(this, AppActivity.class);
			startActivity(intent);
		}
		finish();
	}

}
