/*
 * An empty interface; AppActivity implements it and hands itself to XGFunc.init.
 */
package com.xg.server;

public interface XGInterface {
}
