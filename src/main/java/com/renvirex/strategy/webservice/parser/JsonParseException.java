/*
 * Checked exception thrown by the parsers built on JsonParserBase when reading or decoding a
 * response fails.
 */
package com.renvirex.strategy.webservice.parser;

public class JsonParseException extends Exception {
	private static final long serialVersionUID = 4698409551693737012L;
	
	public JsonParseException(String message) {
		super(message);
	}
	
	public JsonParseException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Copies the message and the cause of exc into the new exception.
	 */
	public JsonParseException(Exception exc) {
		super(exc.getMessage(), exc.getCause());
	}

}
