/*
 * Holds one parsed update list: its version number and each file's name paired with its expected
 * size.
 */
package com.xg.server;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class XGUpdateFile {

	// 版本号
	public int version = 0;
	// 文件名和大小
	public List<Pair<String, Integer>> fileInfo = new ArrayList<Pair<String, Integer>>();
}
