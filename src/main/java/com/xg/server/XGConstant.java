/*
 * Holds the update server's base address as one shared constant.
 */
package com.xg.server;

public class XGConstant {

	// 更新服务器地址
	public static final String XG_URL = "http://update.example/";
}
