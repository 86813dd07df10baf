/*
 * Static slot for the one shared GfLibConfig; getConfig returns null until setConfig has been
 * called, and no synchronization is applied.
 */
package com.renvirex.gflib;

/**
 * Provides access to globals
 */
public class GfLibConfigHolder {

	private static GfLibConfig config;

	public static GfLibConfig getConfig() {
		return config;
	}

	public static void setConfig(GfLibConfig config) {
		GfLibConfigHolder.config = config;
	}
}
