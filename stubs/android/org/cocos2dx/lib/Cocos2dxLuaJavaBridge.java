/*
 * Stand-in for the cocos2d-x engine's Lua bridge: the engine and its Lua scripts are not part of
 * this project. Each call to Lua is recorded as "id:value", in order.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

	public static final List<String> calls = new ArrayList<String>();

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		calls.add(luaFunctionId + ":" + value);
		return 0;
	}
}
