/*
 * Callbacks from GfPing delivered on its Handler's thread; pingFailed receives one of GfPing's
 * STATUS_ERROR codes.
 */
package com.renvirex.gflib.modules.connectioncheck;

public interface GfPingDelegate {
	void pingSuccess();
	void pingFailed(int errorcode);
}
