package com.renvirex.strategy.controller;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * This class customizes the behavior of the web chrome client.
 *
 */
class CustomWebChromeClient extends WebChromeClient {
	/**
	 * Receives messages from the console.
	 * 
	 * @param message The console message.
	 */
	@Override
	public boolean onConsoleMessage(ConsoleMessage message) {
		// Defers to the default handling and is kept as the hook for console messages.
		return super.onConsoleMessage(message);
	}

}
