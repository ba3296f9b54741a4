/*
 * Operations a game SDK wrapper exposes: login, exit and teardown, named events with a
 * string-to-string map, level start, failure and finish reports, and item purchase, item use and
 * payment reports, with buy and use prices given in cents.
 */
package org.cocos2dx.lua;

import android.app.Activity;

import java.util.Map;

public interface TLSdkInterface {

	public void login(Activity activity);
	
	public void exitGame();
	
	public void destroy();
	
	public void event(String methodName, Map<String,String> map);
	
	public void startLevel(String levelId);

	public void failLevel(String levelId, String cause);
	
	public void finishLevel(String levelId);
	
	public void buy(String item,int itemNumber,String orderID,int priceInCents);
	
	public void use(String item,int itemNumber,int priceInCents);
	
	public void pay(int coinNumber,int money,int score);
}
