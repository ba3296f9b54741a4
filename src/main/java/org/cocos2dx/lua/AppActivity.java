/*
 * The game's activity: on creation it makes the folders and starts the update service through
 * XGFunc, then sets up feedback.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;

import com.xg.server.XGFunc;
import com.xg.server.XGInterface;

// 游戏界面:cocos2d-x 引擎不在本工程中,这里只启动 Java 端的各个部分
public class AppActivity extends Activity implements XGInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建目录并启动更新服务
		XGFunc.init(this, this);
		// 意见反馈
		XGFeedBack.init(this);
	}
}
