package com.renvirex.strategy.intro;

/**
 * A run of video frames: it starts at location and covers length frames, so Range(40, 190) holds
 * frames 40 to 229 and Range(230, 188) follows it directly.
 */
public class Range {
	public static final Range ZeroRange = new Range(0, 0);

	private final int _location;
	private final int _length;

	public Range(int location, int length) {
		_location = location;
		_length   = length;
	}

	/**
	 * The end is exclusive, so ZeroRange contains no frame.
	 */
	public boolean locationInRange(int loc) {
		return (loc >= _location) && (loc < _location + _length);
	}
}
