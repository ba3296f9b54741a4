/*
 * Shared static settings for the updater: three folders under a maomei directory on external
 * storage, a one-hour check interval (60 * 60 * 1000 = 3,600,000 ms), the allowed check hours, and
 * the server's last version and push numbers.
 */
package com.xg.server;

import android.os.Environment;

public class XGVariable {

	// 根目录
	private static final String ROOT = Environment.getExternalStorageDirectory() + "/maomei/";

	// 游戏搜索目录
	public static String searchPath = ROOT + "search/";
	// 更新下载目录
	public static String cachePath = ROOT + "cache/";
	// 备份目录
	public static String backupPath = ROOT + "backup/";

	// 检查间隔(毫秒)
	public static final long REFRESH_INTERVAL = 60 * 60 * 1000;

	// 检查时间段 "HH:MM-HH:MM",多个用"@"分隔,默认全天
	public static String check = "00:00-23:59";

	// 服务器版本号和推送序号
	public static int version = 0;
	public static int push = 0;
}
