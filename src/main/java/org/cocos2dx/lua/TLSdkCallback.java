/*
 * Callback through which a login attempt reports whether it succeeded.
 */
package org.cocos2dx.lua;

public interface TLSdkCallback {

	public void onLoginFinish(boolean isOk);
}
